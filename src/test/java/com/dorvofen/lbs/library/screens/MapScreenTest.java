/*
 * Tests the North Hall map screen: tapping a point opens its detail card with navigation and share
 * actions, search suggestions filter points by typed text, and the blue-dot menu item asks for
 * Wi-Fi. openMap reaches the map through drawer row 1 and waits until the floor plan has loaded.
 * tap converts a point's map coordinates to a screen touch, and text reads a TextView by id, a
 * helper that FeaturedItemsTest, NavigationActivityTest and PointOfInterestListTest reuse.
 */
package com.dorvofen.lbs.library.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvofen.lbs.library.R;
import com.dorvofen.lbs.library.ui.activity.NavigationActivity;
import com.dorvofen.lbs.library.ui.activity.VenueActivity;
import com.dorvofen.lbs.library.ui.fragment.WifiConnectionDisabledDialogFragment;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwPoint;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Opens the venue's map from the drawer and waits until the floor plan is shown. */
    static VenueActivity openMap() throws Exception {
        final VenueActivity activity = Screens.northHall();
        ((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(null, 1, 1);
        Screens.frames(activity);
        // The progress view stays visible until the floor plan has loaded, so the condition polls
        // its visibility while waitFor keeps running the looper.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
            }
        });
        // A second round of frames lets the map lay out its plan before tests read its matrix or
        // point coordinates.
        Screens.frames(activity);
        return activity;
    }

    @Test
    public void tappingAPointOpensItsDetailCard() throws Exception {
        VenueActivity activity = openMap();
        PwMapView map = (PwMapView) activity.findViewById(R.id.map_view);

        // 1006 is the id of the point whose card titles are checked below as Cafe.
        tap(map, 1006);
        Screens.frames(activity);

        assertEquals("Cafe", text(activity, R.id.point_of_interest_detail_title));
        assertEquals("Coffee, tea and sandwiches", text(activity, R.id.point_of_interest_detail_description));
        assertEquals("Level 1", text(activity, R.id.point_of_interest_detail_floor_title));
        View card = activity.findViewById(R.id.point_of_interest_detail_layout);
        // The card is expected to rest at one third of the map's height: for a 600 px map, 600 *
        // 0.33333334 rounds to 200.
        assertEquals(Math.round(map.getHeight() * 0.33333334f), card.getTop());

        activity.findViewById(R.id.point_of_interest_detail_navigation_imageButton).performClick();
        // The navigation button's intent is only recorded by Robolectric; it must name
        // NavigationActivity and carry the tapped PwPoint under KEY_DESTINATION_POINT_OF_INTEREST.
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals(1006, ((PwPoint) navigation.getParcelableExtra(NavigationActivity.KEY_DESTINATION_POINT_OF_INTEREST)).getId());

        // One mail activity is registered for a plain-text ACTION_SEND, so the share dialog is
        // expected to list exactly one target.
        Intent plain = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(plain, mail);
        activity.findViewById(R.id.point_of_interest_detail_share_imageButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        // Picking the only row must start the share intent aimed at the registered compose
        // activity, with the point's name in its text.
        shadowOf(dialog).clickOnItem(0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", shared.getComponent().getClassName());
        assertTrue(shared.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Cafe"));
    }

    @Test
    public void aSearchSuggestionOpensThePointPicked() throws Exception {
        VenueActivity activity = openMap();
        activity.findViewById(R.id.menu_search).performClick();
        ShadowLooper.idleMainLooper();
        AutoCompleteTextView query = (AutoCompleteTextView) activity.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Typing "re" must match exactly two point names; filtering completes on the looper, hence
        // the idle after every setText.
        query.setText("re");
        ShadowLooper.idleMainLooper();
        ListAdapter suggestions = query.getAdapter();
        assertEquals(2, suggestions.getCount());
        // an emptied query lists every point again
        query.setText("");
        ShadowLooper.idleMainLooper();
        // 13 is every point of the venue, the same count the drawer's point list shows.
        assertEquals(13, suggestions.getCount());
        query.setText("re");
        ShadowLooper.idleMainLooper();
        // The listener is called directly with position 1 and its item id, choosing the second of
        // the two matches, which the title check expects to be Restrooms.
        query.getOnItemClickListener().onItemClick(null, null, 1, suggestions.getItemId(1));
        Screens.frames(activity);

        assertEquals("Restrooms", text(activity, R.id.point_of_interest_detail_title));
    }

    @Test
    public void theBlueDotNeedsWifi() throws Exception {
        VenueActivity activity = openMap();
        shadowOf(activity).clickMenuItem(R.id.menu_bluedot);
        ShadowLooper.idleMainLooper();

        // The Wi-Fi dialog is expected among the map container fragment's child fragments, not in
        // the activity's own fragment manager.
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(container.getChildFragmentManager().findFragmentByTag(WifiConnectionDisabledDialogFragment.TAG) != null);
    }

    /**
     * A missing view or one that is not a TextView makes this throw rather than return text.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the map where the point is drawn. */
    static void tap(PwMapView map, long pointId) {
        // Finds the point by id among the map's points; with no match, point stays null and the
        // conversion below throws.
        PwPoint point = null;
        for (PwPoint p : map.getPOIList()) {
            if (p.getId() == pointId) {
                point = p;
            }
        }
        // The drawable's bounds are mapped through the image matrix to find where it sits on
        // screen, and the point's converted floor coordinates are added to that top-left corner.
        PwCoordinateSpace space = map.getMapData().getFloors().get(map.getCurrentFloorIndex()).getCoordinateSpace();
        RectF shown = new RectF(0, 0, map.getDrawable().getIntrinsicWidth(), map.getDrawable().getIntrinsicHeight());
        map.getImageMatrix().mapRect(shown);
        float x = shown.left + space.convertX(point.x);
        float y = shown.top + space.convertY(point.y);
        // Down and up at the same spot, 50 ms apart, make a short tap rather than a long press or
        // a drag.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
