/*
 * Tests the route screen started with the Cafe as destination: swapping start and end, choosing
 * Gallery from suggestions, waiting for the route, and stepping through its segments across
 * floors. Further tests check that the picked end survives a rotation and that the route still
 * starts after the entry fragment's views are rebuilt. toCafe builds the intent from the loaded
 * bld-north venue, pick types a prefix and chooses the single suggestion, and routeShown waits for
 * the progress view to hide. Waits run the looper because suggestions and routes finish on
 * background threads.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.ui.activity.NavigationActivity;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.fragment.NavigationDirectionsEntryFragment;
import com.dorvofen.lbs.library.view.InstantAutoCompleteTextView;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.model.PwPoint;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void picksStartAndEndDrawsTheRouteAndStepsThroughItsSegments() throws Exception {
        final NavigationActivity activity = Screens.open(NavigationActivity.class, toCafe());
        Screens.frames(activity);
        InstantAutoCompleteTextView start = (InstantAutoCompleteTextView) activity.findViewById(R.id.start_navigation_autocompletetextview);
        InstantAutoCompleteTextView end = (InstantAutoCompleteTextView) activity.findViewById(R.id.end_navigation_autocompletetextview);
        assertEquals("Cafe", end.getText().toString());

        // The swap moves Cafe into the start field and leaves the end empty for pick to fill.
        activity.findViewById(R.id.swap_route_imageButton).performClick();
        assertEquals("Cafe", start.getText().toString());
        assertEquals("", end.getText().toString());

        // "Gall" must match only Gallery, since pick waits for exactly one suggestion.
        pick(activity, R.id.end_navigation_autocompletetextview, "Gall");
        routeShown(activity);
        // The route comes from a background task; once drawn at its first segment, "previous" is off.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(activity).getOptionsMenu().findItem(R.id.menu_previous_segment).isEnabled();
            }
        });
        Screens.frames(activity);
        PwMapView map = (PwMapView) activity.findViewById(R.id.map_view);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_content_frame).getVisibility());
        assertEquals("Gallery", MapScreenTest.text(activity, R.id.end_navigation_textview));
        assertEquals("Level 1", map.getCurrentFloorName());

        // Two steps forward reach a segment on Level 2 and two steps back return to Level 1;
        // frames after each step let the map switch floor before its name is read.
        shadowOf(activity).clickMenuItem(R.id.menu_next_segment);
        Screens.frames(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_next_segment);
        Screens.frames(activity);
        assertEquals("Level 2", map.getCurrentFloorName());
        shadowOf(activity).clickMenuItem(R.id.menu_previous_segment);
        Screens.frames(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_previous_segment);
        Screens.frames(activity);
        assertEquals("Level 1", map.getCurrentFloorName());
    }

    @Test
    public void aTurnKeepsTheEndPointPicked() throws Exception {
        // The controller is kept because turn needs it to save state and rebuild the activity.
        ActivityController<NavigationActivity> controller = Screens.start(NavigationActivity.class, toCafe());
        pick(controller.get(), R.id.end_navigation_autocompletetextview, "Gall");
        // Only the start is picked after the turn, so Gallery as end must come back from the saved
        // state.
        NavigationActivity turned = Screens.turn(NavigationActivity.class, controller).get();
        pick(turned, R.id.start_navigation_autocompletetextview, "Caf");
        routeShown(turned);
        assertEquals("Gallery", MapScreenTest.text(turned, R.id.end_navigation_textview));
    }

    @Test
    public void entryFieldsMadeAgainStillStartTheRoute() throws Exception {
        NavigationActivity activity = Screens.open(NavigationActivity.class, toCafe());
        Fragment entry = activity.getSupportFragmentManager().findFragmentByTag(NavigationDirectionsEntryFragment.TAG);
        // As when the entry returns from the back stack: same fragment, new views.
        activity.getSupportFragmentManager().beginTransaction().detach(entry).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(entry).commitNow();
        // pick finds the re-created field and its listener, so the route starts only if the new
        // views are wired to the fragment again.
        pick(activity, R.id.start_navigation_autocompletetextview, "Gall");
        routeShown(activity);
        assertEquals("Cafe", MapScreenTest.text(activity, R.id.end_navigation_textview));
    }

    /** The venue's navigation screen with the Cafe as destination, as the map's detail card starts it. */
    private static Intent toCafe() throws Exception {
        // Runs the splash for bld-north and takes the Venue parcelable from the intent it starts.
        Intent venueIntent = Screens.loadVenue(Screens.building("bld-north"));
        Venue venue = venueIntent.getParcelableExtra(SplashScreenActivity.ARG_KEY_VENUE);
        // The Cafe is found by id 1006; if it is missing, the destination extra is null.
        PwPoint cafe = null;
        for (PwPoint point : venue.getMapData().getPointOfInterests()) {
            if (point.getId() == 1006) {
                cafe = point;
            }
        }
        return new Intent().putExtra(SplashScreenActivity.ARG_KEY_VENUE, venue)
                .putExtra(NavigationActivity.KEY_DESTINATION_POINT_OF_INTEREST, cafe);
    }

    /** Types the start of a name into the field and taps its only suggestion. */
    private static void pick(NavigationActivity activity, int field, String typed) throws Exception {
        // A prefix matching several names never reaches a count of one, so waitFor times out; the
        // listener is then called directly with position 0 and its item id.
        final InstantAutoCompleteTextView view = (InstantAutoCompleteTextView) activity.findViewById(field);
        view.setText(typed);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter() != null && view.getAdapter().getCount() == 1;
            }
        });
        view.getOnItemClickListener().onItemClick(null, null, 0, view.getAdapter().getItemId(0));
    }

    private static void routeShown(final NavigationActivity activity) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress view may not exist yet, and a missing view keeps the wait going
                // instead of counting as done.
                View progress = activity.findViewById(R.id.progress);
                return progress != null && progress.getVisibility() != View.VISIBLE;
            }
        });
        Screens.frames(activity);
    }
}
