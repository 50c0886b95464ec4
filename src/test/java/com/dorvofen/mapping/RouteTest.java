/*
 * Checks routes from PwMappingModule and their display by PwRouteLayer on building 101. Background
 * route calls report through mCallback into mResults, either as the first route's point ids joined
 * by commas or as "code message". next waits for the oldest entry and takes it, and each test
 * calls next before making another call, so results are read in order. Segment stepping is
 * observed through the map's current floor, drawn pixel colours and the end index the layer saves
 * in its instance state.
 */
package com.dorvofen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6 and 7: routes from the server, drawn by PwRouteLayer and stepped through segment by segment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTest {

    /**
     * Filled from background callbacks and drained by next; each call is expected to add exactly
     * one entry.
     */
    private final List<Object> mResults = new ArrayList<>();

    private final PwRouteCallback mCallback = new PwRouteCallback() {
        @Override
        public void onSuccess(ArrayList<PwRoute> route) {
            // Only the first route returned is recorded.
            mResults.add(ids(route.get(0)));
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            mResults.add(errorCode + " " + errorMessage);
        }
    };

    /**
     * Waits through Support.await, which fails with "timed out" if nothing arrives, then removes
     * the oldest result.
     */
    private Object next() {
        Support.await(() -> !mResults.isEmpty());
        return mResults.remove(0);
    }

    /**
     * The route's point ids in order, e.g. "1006,1002,1007"; a route with no points gives "".
     */
    private static String ids(PwRoute route) {
        StringBuilder ids = new StringBuilder();
        for (PwPoint p : route.getPoints()) {
            ids.append(ids.length() == 0 ? "" : ",").append(p.getId());
        }
        return ids.toString();
    }

    @Test
    public void routesBetweenPointsAndFromALocation() throws PwException {
        Context context = Support.start();
        PwMappingModule module = PwMappingModule.getInstance();
        module.getRouteInBackground(context, 1006, 1015, mCallback);
        assertEquals("1006,1002,1005,1012,1013,1015", next());
        // The same endpoints with the extra true argument give a longer route through 1003, 1004,
        // 1011 and 1014.
        module.getRouteInBackground(context, 1006, 1015, mCallback, true);
        assertEquals("1006,1002,1003,1004,1011,1014,1013,1015", next());
        module.getRouteFromLocationInBackground(context, 320f, 590f, 1011, 1007, mCallback);
        // A route from a location starts with a point of id 0 placed at the given coordinates, as
        // the x check of 590 further down shows.
        assertEquals("0,1006,1002,1003,1007", next());

        // The blocking getRoute gives the same first route as the background call did.
        assertEquals("1006,1002,1005,1012,1013,1015", ids(module.getRoute(context, 1006, 1015).get(0)));
        PwRoute fromHere = module.getRouteFromLocation(context, 590f, 260f, 1012, 1016).get(0);
        assertEquals("0,1011,1014,1016", ids(fromHere));
        assertEquals(590f, fromHere.getPoints().get(0).x, 0f);
    }

    @Test
    public void anImpossibleRouteFails() {
        Context context = Support.start();
        PwMappingModule.getInstance().getRouteInBackground(context, 1001, 2014, mCallback);
        // An unreachable target reports code 6, and the unknown point 999 reports code 5, each
        // with its message.
        assertEquals("6 No routes available.", next());
        PwMappingModule.getInstance().getRouteInBackground(context, 1001, 999, mCallback);
        assertEquals("5 There was a problem loading Route data.", next());
    }

    @Test
    public void drawsTheRouteAndStepsThroughItsSegmentsAcrossFloors() throws PwException {
        Context context = Support.start();
        PwMapView map = Support.mapView(Support.building(context, 101));
        Support.await(() -> map.getMapData().getFloors().get(1).getResources().get(0).getPicture() != null);
        PwRouteLayer layer = new PwRouteLayer(PwMappingModule.getInstance().getRoute(context, 1006, 1015).get(0));
        map.addLayer(layer);
        Support.draw(map);
        // A floor point on the first floor's part of the route, converted to screen coordinates.
        PointF between = Support.onScreen(map, 300, 500);
        // Before any segment is chosen the whole route is drawn in one colour; after
        // nextRouteSegment the same pixel shows a different colour for the current segment.
        assertEquals(0xff448bea, Support.draw(map).getPixel((int) between.x, (int) between.y));

        layer.nextRouteSegment();
        // The first segment stays on floor index 0, the second moves the map to floor index 1, and
        // the third is the last.
        assertEquals(0, map.getCurrentFloorIndex());
        assertEquals(0xffd71e27, Support.draw(map).getPixel((int) between.x, (int) between.y));
        layer.nextRouteSegment();
        assertEquals(1, map.getCurrentFloorIndex());
        layer.nextRouteSegment();
        assertFalse(layer.hasNextRouteSegment());
        layer.previousRouteSegment();
        // Two steps back return the map to floor index 0, and a third reaches the start, after
        // which no previous segment remains.
        layer.previousRouteSegment();
        assertEquals(0, map.getCurrentFloorIndex());
        layer.previousRouteSegment();
        assertFalse(layer.hasPreviousRouteSegment());
    }

    /** Stepping rule: a segment ends at the next transit point, taking a following non-portal transit point with it. */
    @Test
    public void segmentsEndAtTransitPoints() {
        Context context = Support.start();
        PwMapView map = Support.mapView(Support.building(context, 101));
        // Point indices 0 to 6: exits at 1 and 2, and a portal pair at 4 and 5 that crosses from
        // floor 1011 to 1012.
        PwRoute route = new Gson().fromJson("{\"points\":["
                + "{\"id\":1,\"level\":1,\"floorId\":1011},{\"id\":2,\"level\":1,\"floorId\":1011,\"isExit\":true},"
                + "{\"id\":3,\"level\":1,\"floorId\":1011,\"isExit\":true},{\"id\":4,\"level\":1,\"floorId\":1011},"
                + "{\"id\":5,\"level\":1,\"floorId\":1011,\"portalId\":\"p\"},{\"id\":6,\"level\":2,\"floorId\":1012,\"portalId\":\"p\"},"
                + "{\"id\":7,\"level\":2,\"floorId\":1012}]}", PwRoute.class);
        PwRouteLayer layer = new PwRouteLayer(route);
        map.addLayer(layer);
        android.os.Bundle state = new android.os.Bundle();
        int[] ends = new int[4];
        for (int i = 0; i < ends.length; i++) {
            layer.nextRouteSegment();
            // Saving state after each step is how the test reads the layer's current segment end
            // index.
            layer.onSaveInstanceState(state);
            ends[i] = state.getInt("current_segment_end_index");
        }
        // Traced: the exit at 1 takes the following exit at 2, giving 2. The portal at 4 ends the
        // next segment without taking portal 5. Then come 5 and the last index, 6.
        assertEquals("[2, 4, 5, 6]", java.util.Arrays.toString(ends));
        // Stepping back gives 5, then 4, then 1 rather than 2, and a previous segment still exists
        // at that point.
        layer.previousRouteSegment();
        layer.onSaveInstanceState(state);
        assertEquals(5, state.getInt("current_segment_end_index"));
        layer.previousRouteSegment();
        layer.onSaveInstanceState(state);
        assertEquals(4, state.getInt("current_segment_end_index"));
        layer.previousRouteSegment();
        layer.onSaveInstanceState(state);
        assertEquals(1, state.getInt("current_segment_end_index"));
        assertTrue(layer.hasPreviousRouteSegment());
    }
}
