/*
 * Checks the three venue tabs' rows as "name|second line" strings. Nearby is ordered by distance
 * from a location fed to the shadow LocationManager. Recent comes from an access time and
 * favourites from a flag, both in the "venues" preferences. Distances use the unit chosen in the
 * default preferences. A last test rebinds row 0 into the view made for the final row and expects
 * no distance text left over.
 */
package com.dorvofen.lbs.venue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.screens.Screens;
import com.dorvofen.lbs.venue.ui.ShowcaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void tabsShowNearbyByDistanceRecentAndFavoritesInTheSettingsUnits() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.69);
        here.setLongitude(-74.02);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is enabled and given this point as its last known location, so
        // location lookups return it.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Keys embed building ids: the favorite_ key marks North Hall as a favourite and the
        // accessed_ key gives South Hall access time 1000, making it recent.
        app.getSharedPreferences("venues", Context.MODE_PRIVATE).edit()
                .putBoolean("favorite_bld-north", true).putLong("accessed_bld-south", 1000L).commit();

        ActivityController<ShowcaseActivity> controller = Showcase.ready(null);
        ShowcaseActivity activity = controller.get();

        // Nearby lists buildings nearest first and ends with the "Your venue here" entry, whose
        // second line is text rather than a distance.
        assertEquals(Arrays.asList("South Hall|1 miles", "North Hall|2 miles", "Your venue here|Add your venue to this application"), rows(activity, 0));
        assertEquals(Arrays.asList("South Hall|1 miles"), rows(activity, 1));
        assertEquals(Arrays.asList("North Hall|2 miles"), rows(activity, 2));

        // Value "1" selects kilometres; North Hall then reads 3 kilometers instead of 2 miles, so
        // the distance is converted, not just relabelled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lbs_pref_key_distance_units", "1").commit();
        // Pausing and resuming must make the tab reread the unit preference, since the rows are
        // expected to change.
        controller.pause().resume();
        assertEquals(Arrays.asList("South Hall|1 kilometers", "North Hall|3 kilometers", "Your venue here|Add your venue to this application"), rows(activity, 0));
    }

    @Test
    public void rowReboundWithoutADistanceShowsNoDistance() throws Exception {
        ShowcaseActivity activity = Showcase.ready(null).get();
        ListView list = ((ListFragment) Showcase.tab(activity, 0)).getListView();
        // The last row's view is built first so that position 0 can be bound into it as the
        // convertView.
        android.view.View ad = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        android.view.View row = list.getAdapter().getView(0, ad, list);
        // No location is set in this test, so row 0 has no distance, and the reused view must not
        // keep the last row's second line.
        assertEquals("", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    private static List<String> rows(ShowcaseActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.showcase_pager)).setCurrentItem(tab, false);
        ListView list = ((ListFragment) Showcase.tab(activity, tab)).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row for each position, so the strings do not
            // depend on what is on screen.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }
}
