/*
 * Drives the venue preview that a Nearby row opens, on a fixed 360x640 dp xhdpi screen.
 * openSouthHall taps South Hall's row and returns the preview's view. tap sends real down and up
 * touches at a view's centre, so hit-testing and touch handlers run as for a finger. The first
 * test checks the preview's text and marker, marks the venue favourite, loads it into
 * SplashScreenActivity, and then expects it in the recent and favourites tabs. The second checks
 * that Back closes the preview.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.dorvofen.lbs.venue.ui.VenueSelectionFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Taps South Hall's row of the Nearby tab and waits for the preview's enter animation. */
    private static View openSouthHall(ShowcaseActivity activity) {
        ListView nearby = ((ListFragment) Showcase.tab(activity, 0)).getListView();
        int south = 0;
        // The search has no bound, so South Hall's row must exist in the Nearby list.
        while (!"South Hall".equals(((PwBuilding) nearby.getItemAtPosition(south)).getBuildingName())) {
            south++;
        }
        // getChildAt(south) assumes the row is on screen, using the same number as child index and
        // adapter position.
        nearby.performItemClick(nearby.getChildAt(south), south, south);
        Showcase.settle();
        // The action bar is hidden once the preview has opened, so this check comes after settle.
        assertFalse(activity.getSupportActionBar().isShowing());
        return activity.getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG).getView();
    }

    /** A finger's tap at the centre of view, dispatched to the whole window. */
    private static void tap(ShowcaseActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are window-relative because the events go to the decor view; a view at (20,
        // 100) that is 40 wide and 30 high is tapped at x=40, y=115.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms, so it reads as a short tap rather than a long
        // press.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Showcase.settle();
    }

    @Test
    public void previewShowsRowAndMarkerKeepsFavoriteAndLoadsVenue() throws Exception {
        ActivityController<ShowcaseActivity> controller = Showcase.ready(null);
        ShowcaseActivity activity = controller.get();
        View preview = openSouthHall(activity);
        assertEquals("South Hall", ((TextView) preview.findViewById(android.R.id.text1)).getText().toString());
        Marker marker = ((MapView) preview.findViewById(R.id.map)).getMap().getMarkers().get(0);
        assertEquals("South Hall", marker.getTitle());
        // Latitude is compared within 1e-4, so anything from 40.7008 to 40.7010 passes.
        assertEquals(40.7009, marker.getPosition().latitude, 1e-4);

        // Tapping favorite_view, not the checkbox itself, must still check favorite_button.
        tap(activity, preview.findViewById(R.id.favorite_view));
        assertTrue(((CheckBox) preview.findViewById(R.id.favorite_button)).isChecked());
        tap(activity, preview.findViewById(R.id.load_venue));
        Intent load = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), load.getComponent().getClassName());
        // The chosen building must travel to the splash under the "ARG_KEY_CME_BUILDING" extra.
        assertEquals("South Hall", ((PwBuilding) load.getParcelableExtra("ARG_KEY_CME_BUILDING")).getBuildingName());
        // back from the venue: the preview is gone and the bar it hid is shown again
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.getSupportActionBar().isShowing());

        // Tabs 1 and 2 are recent and favourites; loading made South Hall recent and the tap made
        // it favourite, so each must list exactly that one row.
        for (int tab = 1; tab <= 2; tab++) {
            ((ViewPager) activity.findViewById(R.id.showcase_pager)).setCurrentItem(tab, false);
            ListView list = ((ListFragment) Showcase.tab(activity, tab)).getListView();
            assertEquals(1, list.getCount());
            assertEquals("South Hall", ((PwBuilding) list.getItemAtPosition(0)).getBuildingName());
        }
    }

    @Test
    public void backLeavesThePreviewAndShowsTheActionBar() throws Exception {
        ShowcaseActivity activity = Showcase.ready(null).get();
        openSouthHall(activity);
        activity.onBackPressed();
        // settle lets the preview's exit run before the fragment and action bar are checked.
        Showcase.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG));
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
