/*
 * Covers the launcher's splash. It shows at start and hides once the configuration check passes;
 * otherwise it stays up with a child dialog. That dialog is force upgrade for a minimum version
 * stored through PwCMEModule, retry for server errors or an empty config, and no connection when
 * offline. Further tests turn the screen mid-load or with retry shown, or leave before the config
 * arrives. Screens are closed and StandInServer is reset after every test.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.fragment.ForceUpgradeDialog;
import com.dorvofen.lbs.library.ui.fragment.NoConnectionDialogFragment;
import com.dorvofen.lbs.library.ui.fragment.RetryDialogFragment;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    @After
    public void resetServer() {
        Screens.closeAll();
        StandInServer.reset();
    }

    @Test
    public void splashChecksTheConfigurationThenHides() throws Exception {
        ShowcaseActivity activity = Showcase.start(null).get();
        assertNotNull(Showcase.splash(activity));
        Showcase.waitFor(() -> Showcase.splash(activity) == null);
    }

    @Test
    public void minimumVersionAboveTheAppsShowsForceUpgradeAndKeepsSplash() throws Exception {
        // The stored app-config must demand a minimum version the test expects to be above the
        // app's own, before the screen starts.
        PwCMEModule.updateContent(RuntimeEnvironment.getApplication(), "app-config", new JSONObject().put("minimumVersionAndroid", 13301), -1);
        assertSplashDialog(ForceUpgradeDialog.TAG);
    }

    @Test
    public void serverErrorShowsRetryAndRetryLoadsTheVenues() throws Exception {
        // Requests under /cme answer 500 until failPath is given 0 or the server is reset.
        StandInServer.failPath("/cme", 500);
        ShowcaseActivity activity = assertSplashDialog(RetryDialogFragment.TAG).get();
        // Even with /cme failing the list holds one entry; after the retry it must grow beyond
        // one.
        assertEquals(1, activity.getCurrentList().size());
        // Status 0 lifts the failure, so the retry tap can succeed.
        StandInServer.failPath("/cme", 0);
        // The retry dialog is a child of the splash fragment, so it is found through the splash's
        // child manager.
        DialogFragment retry = (DialogFragment) Showcase.splash(activity).getChildFragmentManager().findFragmentByTag(RetryDialogFragment.TAG);
        ((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Showcase.waitFor(() -> Showcase.splash(activity) == null && activity.getCurrentList().size() > 1);
    }

    @Test
    public void emptyConfigShowsOneRetry() throws Exception {
        PwCMEModule.deleteContent(RuntimeEnvironment.getApplication(), "app-config", false);
        Fragment splash = Showcase.splash(assertSplashDialog(RetryDialogFragment.TAG).get());
        int retries = 0;
        // Counting the child fragments catches a second retry dialog added for the same failure;
        // exactly one must be shown.
        for (Fragment shown : splash.getChildFragmentManager().getFragments()) {
            retries += shown instanceof RetryDialogFragment ? 1 : 0;
        }
        assertEquals(1, retries);
    }

    @Test
    public void leavingBeforeTheConfigArrivesDoesNotCrash() throws Exception {
        Showcase.start(null);
        Screens.closeAll();
        // Closing right after start leaves the configuration work in flight; letting it end
        // afterwards must not crash anything.
        Screens.letLateWorkEnd();
    }

    @Test
    public void splashTurnedWhileLoadingStillHides() throws Exception {
        ActivityController<ShowcaseActivity> controller = Showcase.start(null);
        // One second of looper time gets loading under way before the turn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShowcaseActivity turned = Screens.turn(ShowcaseActivity.class, controller).get();
        // The recreated activity must show the splash again and still hide it once loading ends.
        assertNotNull(Showcase.splash(turned));
        Showcase.waitFor(() -> Showcase.splash(turned) == null && turned.getCurrentList().size() > 1);
    }

    @Test
    public void turnedWithRetryUpThenServerBackHides() throws Exception {
        // A 503 must lead to the same retry dialog as a 500.
        StandInServer.failPath("/cme", 503);
        ActivityController<ShowcaseActivity> controller = assertSplashDialog(RetryDialogFragment.TAG);
        StandInServer.failPath("/cme", 0);
        // The server is back before the turn, so the recreated screen must recover and show the
        // full list without the retry button being tapped.
        ShowcaseActivity turned = Screens.turn(ShowcaseActivity.class, controller).get();
        Showcase.waitFor(() -> Showcase.splash(turned) == null && turned.getCurrentList().size() > 1);
    }

    @Test
    public void offlineShowsNoConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertSplashDialog(NoConnectionDialogFragment.TAG);
    }

    /**
     * Waits for the tagged dialog inside the splash, then lets six more seconds of looper time
     * pass and checks the splash is still there, so a splash that hides on a timer despite the
     * dialog fails.
     */
    private ActivityController<ShowcaseActivity> assertSplashDialog(String tag) throws Exception {
        ActivityController<ShowcaseActivity> controller = Showcase.start(null);
        ShowcaseActivity activity = controller.get();
        Fragment splash = Showcase.splash(activity);
        Showcase.waitFor(() -> splash.getChildFragmentManager().findFragmentByTag(tag) != null);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNotNull(Showcase.splash(activity));
        return controller;
    }
}
