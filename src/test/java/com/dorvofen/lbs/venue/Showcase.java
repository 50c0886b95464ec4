package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorvofen.lbs.venue.ui.PwSplashScreenFragment;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the launcher against the stand-in server and waits on its background work. */
final class Showcase {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    static ActivityController<ShowcaseActivity> start(Intent intent) {
        StandInServer.start();
        // The splash pulses for ever: frames wait for the clock instead of advancing it.
        ShadowChoreographer.setPaused(true);
        ActivityController<ShowcaseActivity> controller = Robolectric.buildActivity(ShowcaseActivity.class, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    /** Destroys what the test started, so its venue lists leave the static event bus. */
    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            controller.close();
        }
        OPEN.clear();
    }

    /** Started, venue list loaded and splash hidden. */
    static ShowcaseActivity ready() throws InterruptedException {
        final ShowcaseActivity activity = start(null).get();
        waitFor(() -> activity.getCurrentList() != null && splash(activity) == null);
        return activity;
    }

    static Fragment splash(ShowcaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(PwSplashScreenFragment.TAG);
    }

    /** The venue tab at position (0 nearby, 1 recent, 2 favorites) as its pager tagged it. */
    static Fragment tab(ShowcaseActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.showcase_pager + ":" + position);
    }

    /** Runs a second of frames, so layout and animations finish. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
