package com.dorvofen.lbs.library.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the single-venue app against the stand-in server, as its splash screen hands on to the venue. */
final class App {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    static VenueActivity venue() throws InterruptedException {
        StandInServer.start();
        Activity splash = start(SplashScreenActivity.class, null);
        return start(VenueActivity.class, next(splash));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Destroys what the test started, so no screen stays on the static event bus for the next test. */
    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            controller.close();
        }
        OPEN.clear();
    }

    /** The next activity the given one starts, waiting for background work. */
    static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the drawer entry with the given title. */
    static void open(VenueActivity activity, String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(((PwMenuItem) drawer.getItemAtPosition(i)).getMenuTitle())) {
                drawer.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
