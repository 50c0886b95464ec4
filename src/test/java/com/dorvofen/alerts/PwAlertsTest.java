/*
 * Robolectric tests of the alerts module against StandInServer: GCM registration at app start and
 * the opt-out posted on unregister, the state kept in preferences when the registration post
 * fails, a push turned into a notification, and saving chosen subscription groups. The server is
 * started once for the class, and each test first counts the bodies already recorded of a kind so
 * it reads only the ones its own steps caused. runGcmService plays the system's part by running
 * the queued start of GCMIntentService that has the wanted action. await and lastReceived poll
 * with the main looper idled, since the module's posts and replies arrive asynchronously.
 */
package com.dorvofen.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.lbs.venue.GCMIntentService;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PwAlertsTest {
    /**
     * Action GCM delivers registration results with; runGcmService matches queued starts of
     * GCMIntentService against it.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private Application app;

    @BeforeClass
    public static void startServer() {
        // before the app starts, which asks the server for its GCM settings
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registersAtAppStartAndUnregisterPostsOptOut() throws Exception {
        // The server's record is shared by the whole class and may already hold posts from the
        // app's start or earlier tests, so later reads are offset from this count.
        int before = StandInServer.received("registrations").size();
        // the app's start asked GCM for a registration id: hand GCM's answer to the app's service
        runGcmService(REGISTRATION);
        // Registration completes after the id is handed over, so the opt-in flag is polled before
        // the post is read.
        await(() -> PwAlertsRegister.hasRegistered(app));
        // before + 1 is the post for this registration; with 3 earlier posts lastReceived waits
        // for a fourth and returns it.
        JSONObject body = lastReceived("registrations", before + 1);
        assertEquals(GCMRegistrar.getRegistrationId(app), body.getString("deviceToken"));
        assertEquals("demo-venue-app", body.getString("applicationId"));
        assertTrue(body.getBoolean("isOptIn"));

        // Unregistering queues another GCMIntentService start with the same REGISTRATION action,
        // and its handling posts the second new body, now with isOptIn false.
        PwAlertsRegister.unregister(app);
        runGcmService(REGISTRATION);
        body = lastReceived("registrations", before + 2);
        assertFalse(body.getBoolean("isOptIn"));
        await(() -> !PwAlertsRegister.hasRegistered(app));
    }

    @Test
    public void registrationStateIsKeptInPreferences() throws Exception {
        // Every registrations post answers 500 until the finally block sets the status back to 0,
        // so later steps and tests reach a working path.
        StandInServer.failPath("/alerts/registrations", 500);
        try {
            // One-element array so the anonymous receiver can hand the broadcast it got back to
            // the test.
            final Intent[] result = new Intent[1];
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    result[0] = intent;
                }
            }, new IntentFilter("com.dorvofen.alerts.sample.ACTION_ON_REGISTERED"));
            runGcmService(REGISTRATION);
            await(() -> result[0] != null);
            // The default true makes a missing extra fail the assertion, so only an explicit false
            // passes.
            assertFalse(result[0].getBooleanExtra("com.dorvofen.alerts.BROADCAST_SUCCESSFUL_KEY", true));
            // the token is kept before the post, the opt-in flag only after a successful one
            assertNotNull(PwAlertsRegister.deviceGCMToken(app));
            // After the failed post the start state stays STATE_REGISTER while hasRegisteredGCM is
            // already true, the combination the relaunch below depends on.
            assertEquals(PwAlertsRegister.STATE_REGISTER, PwAlertsRegister.getStartCalls(app));
            assertTrue(PwAlertsRegister.hasRegisteredGCM(app));
            assertFalse(PwAlertsRegister.hasRegistered(app));
        } finally {
            StandInServer.failPath("/alerts/registrations", 0);
        }
        // already known to GCM: a new launch posts the kept token again, without asking GCM
        int before = StandInServer.received("registrations").size();
        // Calling onCoreInitialized directly plays a new launch that is neither a first install
        // nor an update.
        PwAlertsModule.getInstance().onCoreInitialized(app, false, false);
        await(() -> PwAlertsRegister.hasRegistered(app));
        assertEquals(PwAlertsRegister.deviceGCMToken(app),
                lastReceived("registrations", before + 1).getString("deviceToken"));
    }

    @Test
    public void pushBecomesANotificationThatOpensTheLauncher() throws Exception {
        // Extras carry the data. prefix of a delivered GCM message; collapse_key 42 is the id the
        // notification is looked up by below.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("data.alert", "Spring Concert tonight")
                .putExtra("data.pid", "pid-1001").putExtra("data.pushType", "1").putExtra("collapse_key", "42");
        // The broadcast reaches the app's receiver, which queues the GCMIntentService start;
        // idling the looper delivers it before runGcmService looks for that start.
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        runGcmService("com.google.android.c2dm.intent.RECEIVE");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(42) != null);

        Notification n = shadowOf(nm).getNotification(42);
        assertEquals("Spring Concert tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(com.dorvofen.lbs.venue.R.string.lbs_app_name),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent is the one a tap on the notification would launch.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShowcaseActivity.class.getName(), tap.getComponent().getClassName());
        // The alert data rides on the tap intent as a JSON string extra.
        JSONObject data = new JSONObject(tap.getStringExtra("com.dorvofen.alerts.sample.INTENT_ALERT_DATA"));
        assertEquals(1015, data.getInt("pointOfInterestId"));
    }

    @Test
    public void subscriptionGroupsAreListedAndTheChosenOnesSaved() throws Exception {
        int before = StandInServer.received("subscriptions").size();
        List<PwSubscription> groups = PwAlertsSubscriptions.getSubscriptionGroups(app);
        // Three groups are offered; the second, events, is the one chosen.
        assertEquals(3, groups.size());
        assertEquals("events", groups.get(1).getId());
        groups.get(1).setSubscribed(true);
        // not registered with GCM yet: nothing is sent
        PwAlertsSubscriptions.saveSubscriptions(app, groups);
        // An unchanged count proves no post was made without a GCM token.
        assertEquals(before, StandInServer.received("subscriptions").size());

        // Storing a token directly counts as registered with GCM without running the registration
        // flow.
        PwAlertsRegister.saveToSharedPrefsGCMToken(app, "token-1");
        PwAlertsSubscriptions.saveSubscriptions(app, groups);
        JSONObject body = lastReceived("subscriptions", before + 1);
        assertEquals("token-1", body.getString("deviceToken"));
        // Only the subscribed groups are sent, listed by id.
        assertEquals("[\"events\"]", body.getJSONArray("subscriptions").toString());
    }

    /** Delivers the app's next start of GCMIntentService with this action, as the system would. */
    private void runGcmService(String action) throws Exception {
        // Polls for up to 10 seconds, since the start may be queued by work still running off the
        // main thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent i;
            // Each getNextStartedService call removes the start it returns, so starts with another
            // action or component are dropped and a later call sees only newer starts.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (action.equals(i.getAction())
                        && GCMIntentService.class.getName().equals(i.getComponent().getClassName())) {
                    // startCommand(0, 1) passes no flags and start id 1, as for a first start of
                    // the service.
                    Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("GCMIntentService was not started for " + action);
    }

    private static JSONObject lastReceived(String kind, int count) throws Exception {
        await(() -> StandInServer.received(kind).size() >= count);
        List<String> all = StandInServer.received(kind);
        // count - 1 is the zero-based index of the count-th body, the one the caller's step
        // produced.
        return new JSONObject(all.get(count - 1));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one already true returns at once
        // without idling.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs posted main-thread work such as broadcasts and reply handlers; the sleep
            // leaves background threads time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
