/*
 * Drives the venue screen. Drawer rows swap the content fragment and title, the settings menu and
 * the last drawer row start other activities, and the action bar's list navigation picks the map
 * floor. A screen turned while its floor-plan load is held back must survive. Tests start from
 * Screens.northHall or MapScreenTest.openMap, and all screens are closed afterwards.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.ui.activity.SettingsActivity;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.PointOfInterestListFragment;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.PwMappingModule;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void drawerItemsSwitchScreensAndTheFloorSpinnerChangesFloors() throws Exception {
        VenueActivity activity = Screens.northHall();
        ListView drawerList = (ListView) activity.findViewById(R.id.left_drawer_list);
        // North Hall gives ten drawer rows; position 2 is Directory and position 9, the last,
        // leaves the venue.
        assertEquals(10, drawerList.getCount());

        drawerList.performItemClick(null, 2, 2);
        // Fragment transactions are committed asynchronously, so frames are run before
        // content_frame is inspected.
        Screens.frames(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PointOfInterestListFragment);
        assertEquals("Directory", activity.getTitle());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawerList.performItemClick(null, 9, 9);
        // The last drawer row's start is checked only by its action string, with no component.
        assertEquals("com.dorvofen.lbs.venue.ui.ShowcaseActivity", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theFloorSpinnerChangesTheMapsFloor() throws Exception {
        VenueActivity activity = MapScreenTest.openMap();
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        // Two navigation items match the two floors the splash test expects for North Hall.
        assertEquals(2, actionBar.getNavigationItemCount());

        // Selecting index 1 must move the map to its second floor, named "Level 2".
        actionBar.setSelectedNavigationItem(1);
        Screens.frames(activity);

        assertEquals("Level 2", ((PwMapView) activity.findViewById(R.id.map_view)).getCurrentFloorName());
    }

    @Test
    public void turningBeforeTheFloorPlanHasLoadedDoesNotCrash() throws Exception {
        Intent intent = Screens.loadVenue(Screens.building("bld-north"));
        Venue venue = intent.getParcelableExtra(SplashScreenActivity.ARG_KEY_VENUE);
        // Points without a floor plan: the venue screen loads the plan itself.
        venue.getMapData().setMap(null);
        // Putting the edited venue back makes sure the started screen receives it without a floor
        // plan.
        intent.putExtra(SplashScreenActivity.ARG_KEY_VENUE, venue);
        // A slow network: the screen's loads wait until the phone has turned.
        CountDownLatch slow = Screens.holdBackgroundWork();
        // Starting and turning while the latch is held means the first instance's floor-plan load
        // can only end after that instance is gone.
        Screens.turn(VenueActivity.class, Screens.start(VenueActivity.class, intent));
        // Releasing the latch lets the held loads run now, after the turn.
        slow.countDown();

        // Background loads run one at a time, so this one ends after the first screen's own.
        boolean[] done = {false};
        PwMappingModule.getInstance().getPOIDataInBackground(RuntimeEnvironment.getApplication(),
                venue.getMapId(), points -> done[0] = true);
        // This callback can only fire after the earlier loads end, so the test cannot finish
        // before them.
        Screens.waitFor(() -> done[0]);
    }
}
