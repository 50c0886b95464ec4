package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.model.cme.PwBuilding;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;
import com.dorvofen.lbs.venue.ui.VenueSelectionFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    @After
    public void closeScreens() {
        Showcase.closeAll();
    }

    @Test
    public void previewShowsRowAndMarkerKeepsFavoriteAndLoadsVenue() throws Exception {
        ShowcaseActivity activity = Showcase.ready();
        ListView nearby = ((ListFragment) Showcase.tab(activity, 0)).getListView();
        int south = 0;
        while (!"South Hall".equals(((PwBuilding) nearby.getItemAtPosition(south)).getBuildingName())) {
            south++;
        }
        nearby.performItemClick(nearby.getChildAt(south), south, south);
        Showcase.settle();
        View preview = activity.getSupportFragmentManager().findFragmentByTag(VenueSelectionFragment.TAG).getView();
        assertEquals("South Hall", ((TextView) preview.findViewById(android.R.id.text1)).getText().toString());
        Marker marker = ((MapView) preview.findViewById(R.id.map)).getMap().getMarkers().get(0);
        assertEquals("South Hall", marker.getTitle());
        assertEquals(40.7009, marker.getPosition().latitude, 1e-4);

        preview.findViewById(R.id.favorite_view).performClick();
        assertTrue(((CheckBox) preview.findViewById(R.id.favorite_button)).isChecked());
        preview.findViewById(R.id.load_venue).performClick();
        Intent load = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("South Hall", ((PwBuilding) load.getParcelableExtra("ARG_KEY_CME_BUILDING")).getBuildingName());

        for (int tab = 1; tab <= 2; tab++) {
            ((ViewPager) activity.findViewById(R.id.showcase_pager)).setCurrentItem(tab, false);
            ListView list = ((ListFragment) Showcase.tab(activity, tab)).getListView();
            assertEquals(1, list.getCount());
            assertEquals("South Hall", ((PwBuilding) list.getItemAtPosition(0)).getBuildingName());
        }
    }
}
