package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.MapContainerFragment;
import com.dorvofen.mapping.model.PwPoint;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
    public void listsThePointsOfInterestAndATapOpensThatPointOnTheMap() throws Exception {
        VenueActivity activity = Screens.northHall();
        ((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(null, 2, 2);
        Screens.frames(activity);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(13, list.getCount());
        int cafe = 0;
        while (!"Cafe".equals(((PwPoint) list.getItemAtPosition(cafe)).getName())) {
            cafe++;
        }

        list.performItemClick(null, cafe, cafe);
        Screens.frames(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapContainerFragment);
        assertEquals("Cafe", MapScreenTest.text(activity, R.id.point_of_interest_detail_title));
    }
}
