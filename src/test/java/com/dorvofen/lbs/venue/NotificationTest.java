/*
 * Feeds push intents into GCMIntentService and checks the notifications it posts. The tests look
 * each notification up by the number in its collapse_key. A push under another key must not
 * replace the first, and a push without pushType is still posted. Tapping must open
 * ShowcaseActivity and post an ALERT_OPENED event for the push's pid to StandInServer's analytics:
 * once on create, and again when the same tap arrives as a new intent.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void tappingAPushNotificationOpensTheShowcase() throws Exception {
        StandInServer.start();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data.alert", "Spring Concert tonight").putExtra("collapse_key", "7")
                .putExtra("data.pid", "pid-1001").putExtra("data.pushType", "1");
        // handleIntent runs the service's handling on the test thread, so the notification exists
        // before the next push is handled.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        // a newer alert under another key must not take over the first notification
        Intent newer = new Intent(push).putExtra("collapse_key", "8").putExtra("data.pid", "pid-1002");
        Robolectric.buildIntentService(GCMIntentService.class, newer).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 7 comes from the first push's collapse_key; its content intent must still open the
        // showcase after the second push under key 8.
        Notification notification = shadowOf(nm).getNotification(7);
        // getSavedIntent returns the Intent the PendingIntent wraps, which is what a tap would
        // deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShowcaseActivity.class.getName(), tap.getComponent().getClassName());

        // Counting first makes the later checks relative, so events already recorded for this pid
        // do not affect them.
        int before = opened("pid-1001");
        ActivityController<ShowcaseActivity> controller = Showcase.ready(tap);
        ShowcaseActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.showcase_pager));
        // opening it is reported, and so is a second tap that brings the launcher back
        Showcase.waitFor(() -> opened("pid-1001") == before + 1);
        // newIntent delivers the same tap to the running activity, as a second tap would, and that
        // must be reported again.
        controller.newIntent(tap);
        Showcase.waitFor(() -> opened("pid-1001") == before + 2);
    }

    @Test
    public void anAlertWithoutAPushTypeIsStillShown() throws Exception {
        StandInServer.start();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data.alert", "Doors open at six").putExtra("collapse_key", "9").putExtra("data.pid", "pid-1003");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 9 comes from this push's collapse_key.
        assertNotNull(shadowOf(nm).getNotification(9));
    }

    /** ALERT_OPENED events the stand-in received for pid from this app. */
    private static int opened(String pid) {
        // Bodies that are not JSON objects are skipped; an event counts only if its action, pid
        // and application id all match.
        int count = 0;
        for (String body : StandInServer.received("analytics")) {
            try {
                JSONObject event = new JSONObject(body);
                if ("ALERT_OPENED".equals(event.optString("action")) && pid.equals(event.optString("pid"))
                        && "demo-venue-app".equals(event.optString("applicationId"))) {
                    count++;
                }
            } catch (JSONException notAnEvent) {
                // other analytics posts
            }
        }
        return count;
    }
}
