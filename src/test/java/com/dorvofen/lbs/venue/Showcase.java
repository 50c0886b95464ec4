/*
 * Shared helpers for the launcher tests. start pauses the choreographer and launches
 * ShowcaseActivity; ready then waits until the venue list has loaded and the splash fragment is
 * gone. The lookup helpers find the splash and tab fragments by tag. Because frames are paused,
 * tests move time forward with settle or waitFor, which idle the main looper, and waitFor also
 * sleeps so background threads get real time to finish.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.venue.ui.PwSplashScreenFragment;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the launcher against the stand-in server and waits on its background work. */
final class Showcase {

    static ActivityController<ShowcaseActivity> start(Intent intent) {
        StandInServer.start();
        // The splash pulses for ever: frames wait for the clock instead of advancing it.
        ShadowChoreographer.setPaused(true);
        return Screens.start(ShowcaseActivity.class, intent);
    }

    /** Started, venue list loaded and splash hidden. */
    static ActivityController<ShowcaseActivity> ready(Intent intent) throws InterruptedException {
        ActivityController<ShowcaseActivity> controller = start(intent);
        final ShowcaseActivity activity = controller.get();
        // ready returns only when both hold; otherwise waitFor fails the test once its rounds run
        // out.
        waitFor(() -> activity.getCurrentList() != null && splash(activity) == null);
        return controller;
    }

    static Fragment splash(ShowcaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(PwSplashScreenFragment.TAG);
    }

    /** The venue tab at position (0 nearby, 1 recent, 2 favorites) as its pager tagged it. */
    static Fragment tab(ShowcaseActivity activity, int position) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<item id>" form;
        // with default item ids, the id equals the position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.showcase_pager + ":" + position);
    }

    /** Runs a second of frames, so layout and animations finish. */
    static void settle() {
        // 40 rounds of 25 ms give 1000 ms of main-looper time.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each advancing 100 ms of looper time and sleeping 50 ms of real time:
        // at most 30 s of looper time and about 15 s of wall time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more so that a timeout fails with an assertion instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
