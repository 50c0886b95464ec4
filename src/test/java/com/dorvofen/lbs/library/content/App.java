/*
 * Shared steps for the content tests. venue starts the server, opens the splash screen, then opens
 * VenueActivity with whatever intent the splash started. next and waitFor idle the main looper and
 * sleep briefly so background work can finish, and fail once the condition is still false after
 * 300 tries. open finds a drawer row by its menu title and clicks it.
 */
package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the single-venue app against the stand-in server, as its splash screen hands on to the venue. */
final class App {

    static VenueActivity venue() throws InterruptedException {
        StandInServer.start();
        Activity splash = Screens.open(SplashScreenActivity.class, null);
        return Screens.open(VenueActivity.class, next(splash));
    }

    /** The next activity the given one starts, waiting for background work. */
    static Intent next(Activity activity) throws InterruptedException {
        // Peeks first so that waiting does not consume the intent; the get below then removes it
        // from the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the drawer entry with the given title. */
    static void open(VenueActivity activity, String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(((PwMenuItem) drawer.getItemAtPosition(i)).getMenuTitle())) {
                // Passes the position as both position and id, with no row view.
                drawer.performItemClick(null, i, i);
                // Runs the work posted by the click so the chosen screen exists when this returns.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each idling 100 ms of looper time and sleeping 30 ms of real time,
        // so at least 9 seconds of real sleep before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
