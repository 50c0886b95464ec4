/*
 * Checks that the venue home's featured pager holds two pages and that the second page shows its
 * title. It then checks that tapping that page's image puts MapContainerFragment in the content
 * frame with the Gallery detail card. Screens.frames runs after each step so the pager scroll and
 * the map card animation settle before views are read.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.MapContainerFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturedItemsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void pagesTheFeaturedItemsAndATapOpensItsPointOnTheMap() throws Exception {
        VenueActivity activity = Screens.northHall();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        // Frames run only after setCurrentItem, so the page scroll has finished before the
        // children are inspected.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        Screens.frames(activity);
        // The pager holds neighbouring pages as children in no set order, so the shown page is the
        // one whose left edge equals the pager's scroll offset; if none matches, page stays null
        // and the title lookup throws.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("New paintings in the Gallery", ((TextView) page.findViewById(R.id.featured_home_title)).getText().toString());

        page.findViewById(R.id.featured_home_imageView).performClick();
        Screens.frames(activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapContainerFragment);
        assertEquals("Gallery", MapScreenTest.text(activity, R.id.point_of_interest_detail_title));
    }
}
