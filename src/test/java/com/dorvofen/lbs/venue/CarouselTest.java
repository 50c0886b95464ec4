/*
 * Checks the launcher's carousel once the showcase is ready. It pages through the adapter's inner
 * pages collecting item names. It then taps a venue page, which must open the venue preview
 * fragment, and an ad page, which must start WebViewActivity with a URL on StandInServer.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.library.ui.activity.WebViewActivity;
import com.dorvofen.lbs.venue.adapter.CarouselPagerAdapter;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.dorvofen.lbs.venue.ui.VenueSelectionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarouselTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void carouselShowsActiveItemsAndOpensVenueOrAd() throws Exception {
        ShowcaseActivity activity = Showcase.ready(null).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.showcase_carousel);
        Showcase.waitFor(() -> pager.getAdapter() != null);
        CarouselPagerAdapter adapter = (CarouselPagerAdapter) pager.getAdapter();
        List<String> names = new ArrayList<>();
        // Only pages 1 through count-2 are read; the assertion expects exactly the three active
        // items there, in order.
        for (int page = 1; page < adapter.getCount() - 1; page++) {
            pager.setCurrentItem(page, false);
            // getItem takes no page argument, so the pager is moved first and the adapter reports
            // the current item.
            names.add(adapter.getItem().getName());
        }
        assertEquals(Arrays.asList("North Hall", "South Hall", "Season Tickets"), names);

        ((View) adapter.instantiateItem(pager, 1)).performClick();
        // Page 1 is North Hall, so its click must show the preview; the preview is then popped so
        // the next tap starts from the bare carousel.
        Showcase.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG));
        activity.getSupportFragmentManager().popBackStackImmediate();

        ((View) adapter.instantiateItem(pager, 3)).performClick();
        // Page 3 holds "Season Tickets", whose click starts a web page instead of the preview.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // start() is called here only for baseUrl; the expected URL is that base plus the file
        // path.
        assertEquals(StandInServer.start().baseUrl() + "/files/welcome.html", web.getStringExtra("url"));
    }
}
