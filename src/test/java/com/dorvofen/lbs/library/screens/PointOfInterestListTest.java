/*
 * Checks the drawer's point list for North Hall: thirteen points sorted by name, and a tap on Cafe
 * opening the map with its detail card. A second test empties the venue's points so that the list
 * must fetch them itself. It holds the background queue, closes the screen, then releases the work
 * and lets its result arrive after the screen is gone.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.MapContainerFragment;
import com.dorvofen.mapping.model.PwPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointOfInterestListTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void listsThePointsOfInterestByNameAndATapOpensThatPointOnTheMap() throws Exception {
        VenueActivity activity = Screens.northHall();
        ((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(null, 2, 2);
        // Drawer row 2 opens the point list, and frames let that switch settle before the list is
        // read.
        Screens.frames(activity);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(13, list.getCount());
        // listed by name
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PwPoint) list.getItemAtPosition(i)).getName());
        }
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        // Collections.sort uses plain String order, so the check is case sensitive: a lower-case
        // name would have to come after every capitalised one.
        assertEquals(sorted, names);
        // The walk has no bound, so Cafe must be in the list.
        int cafe = 0;
        while (!"Cafe".equals(((PwPoint) list.getItemAtPosition(cafe)).getName())) {
            cafe++;
        }

        list.performItemClick(null, cafe, cafe);
        Screens.frames(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapContainerFragment);
        assertEquals("Cafe", MapScreenTest.text(activity, R.id.point_of_interest_detail_title));
    }

    @Test
    public void leavingTheListWhileItsPointsLoadIsSafe() throws Exception {
        Intent intent = Screens.loadVenue(Screens.building("bld-north"));
        Venue venue = intent.getParcelableExtra(SplashScreenActivity.ARG_KEY_VENUE);
        // Points not retrieved yet: the list fetches them itself.
        venue.getMapData().setPointOfInterests(new ArrayList<PwPoint>());
        VenueActivity activity = Screens.open(VenueActivity.class, intent.putExtra(SplashScreenActivity.ARG_KEY_VENUE, venue));
        // The latch blocks AsyncTask's serial queue before the list starts its fetch, so the fetch
        // cannot finish while the screen is open.
        CountDownLatch slow = Screens.holdBackgroundWork();
        ((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // The screen is destroyed while the fetch waits; counting down only afterwards makes its
        // result arrive at a closed screen.
        Screens.closeAll();
        slow.countDown();
        // The points arrive after the screen is gone, and must not reach its cleared list.
        Screens.letLateWorkEnd();
    }
}
