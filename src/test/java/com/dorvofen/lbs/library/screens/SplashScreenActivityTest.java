/*
 * Exercises the splash activity that loads a building's venue. Screens.loadVenue yields the intent
 * for VenueActivity, whose Venue extra must carry the map id and name, menu items, floors and
 * points served by StandInServer. Other tests check that the splash finishes itself after starting
 * the venue, that a VenueLoader run twice adds no second switch-venue item, and that having no
 * network shows the no-connection dialog. The server is started once per class, and all screens
 * are closed after each test so the next one starts clean.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvofen.lbs.library.loader.VenueLoader;
import com.dorvofen.lbs.library.model.Venue;
import com.dorvofen.lbs.library.model.cme.PwMenuItem;
import com.dorvofen.lbs.library.ui.activity.SplashScreenActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.NoConnectionDialogFragment;

import java.util.List;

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
public class SplashScreenActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void loadsTheBuildingsVenueMapAndPointsThenOpensTheVenue() throws Exception {
        Intent next = Screens.loadVenue(Screens.building("bld-north"));

        // The assertions treat the returned intent as exactly what VenueActivity will receive.
        assertEquals(VenueActivity.class.getName(), next.getComponent().getClassName());
        Venue venue = next.getParcelableExtra(SplashScreenActivity.ARG_KEY_VENUE);
        assertEquals(101, venue.getMapId());
        assertEquals("North Hall", venue.getMapName());
        List<PwMenuItem> items = venue.getPwMenuItems();
        assertEquals("What's Hot", items.get(0).getMenuTitle());
        // The menu starts with the served "What's Hot" item and ends with a switchVenue item; the
        // single-venue loader test below expects a served item last instead.
        assertEquals("switchVenue", items.get(items.size() - 1).getType());
        assertEquals(2, venue.getMapData().getMap().getFloors().size());
        assertEquals(17, venue.getMapData().getPointOfInterests().size());
    }

    @Test
    public void theSplashClosesOnceItOpensTheVenueSoBackDoesNotReturnToIt() throws Exception {
        // Opened as a tapped alert opens it, without a no-history flag.
        SplashScreenActivity splash = Screens.open(SplashScreenActivity.class,
                Screens.splashIntent(Screens.building("bld-north")));
        // The load runs in the background, so the test polls until the splash has started its next
        // activity before checking that it finished.
        Screens.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // Finishing is what keeps Back from returning to the splash, since this intent has no
        // no-history flag to do it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void singleVenueLoaderLoadingAgainAddsNoSwitchVenueItem() {
        VenueLoader loader = new VenueLoader(RuntimeEnvironment.getApplication());
        // The first result is discarded: it only makes the second load run on a loader that has
        // already loaded once, where a duplicated switch-venue item would show up as the last
        // entry.
        loader.loadInBackground();
        List<PwMenuItem> items = loader.loadInBackground().getPwMenuItems();
        assertEquals("Plan Your Visit", items.get(items.size() - 1).getMenuTitle());
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Screens.open(SplashScreenActivity.class,
                Screens.splashIntent(null));

        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG));
    }
}
