/*
 * Checks PwMapView drawing and gestures against building 101 loaded from StandInServer. Each test
 * gets a laid-out 500 x 400 map from Support and registers mListener, which records floor and zoom
 * changes as "old>new" strings. The test then drives the map through its API or through synthetic
 * touch events built by tap, doubleTap and pinch. Results are read back from bitmaps made by
 * Support.draw, from the pictures held by floor resources, and from the recorded change lists.
 */
package com.dorvofen.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvofen.mapping.model.PwBuilding;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwFloor;
import com.dorvofen.mapping.model.PwFloorResource;
import com.dorvofen.mapping.model.PwMarker;
import com.dorvofen.mapping.model.PwPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Jobs 3 to 5: drawing a floor, its points and markers in a PwMapView, and the zoom levels it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    /**
     * One entry per reported zoom change, e.g. "1>2"; assertions compare whole lists, so an extra
     * or repeated report fails them.
     */
    private final List<String> mZoomChanges = new ArrayList<>();
    private final List<String> mFloorChanges = new ArrayList<>();

    /**
     * Both callbacks append to instance lists, and JUnit makes a new instance per test, so each
     * test starts with empty lists.
     */
    private final PwOnMapViewStateChangedListener mListener = new PwOnMapViewStateChangedListener() {
        @Override
        public void onFloorChange(int oldFloor, int newFloor) {
            mFloorChanges.add(oldFloor + ">" + newFloor);
        }

        @Override
        public void onZoomLevelChange(int oldZoomLevel, int newZoomLevel) {
            mZoomChanges.add(oldZoomLevel + ">" + newZoomLevel);
        }
    };

    /**
     * Attaches the recording listener only after Support.mapView has waited for the first load, so
     * reports made during loading are not recorded.
     */
    private PwMapView map(Context context) {
        PwMapView map = Support.mapView(Support.building(context, 101));
        map.setOnMapViewStateChangedListener(mListener);
        return map;
    }

    @Test
    public void drawsTheFloorAndSwapsItsImageOnFloorAndZoomChanges() {
        PwBuilding building = Support.building(Support.start(), 101);
        // Reuses floor 1's image URL as a second resource on floor 0; the test later expects this
        // resource's picture once the zoom level is 2.
        String detail = building.getFloors().get(1).getResources().get(0).getSvgUrl();
        building.getFloors().get(0).getResources().add(new PwFloorResource(10112, detail, 2, 1));
        PwMapView map = Support.mapView(building);
        map.setOnMapViewStateChangedListener(mListener);
        Bitmap shot = Support.draw(map);
        assertEquals(0xfff2f2f2, shot.getPixel(10, 10));
        assertEquals(0xffffffff, shot.getPixel(30, 30));
        // The drawable must hold the very Picture object cached on the floor's first resource, not
        // an equal one.
        assertSame(building.getFloors().get(0).getResources().get(0).getPicture(), picture(map));

        // Waits for floor 1's picture so that the identity check after the floor change has a
        // loaded picture to compare.
        Support.await(() -> building.getFloors().get(1).getResources().get(0).getPicture() != null);
        // Floor moves return the new floor index: up from 0 gives 1, and down again gives 0. Each
        // move is recorded as a floor change.
        assertEquals(1, map.goUpOneFloor());
        assertEquals("Level 2", map.getCurrentFloorName());
        assertSame(building.getFloors().get(1).getResources().get(0).getPicture(), picture(map));
        assertEquals(0, map.goDownOneFloor());

        Support.await(() -> building.getFloors().get(0).getResources().get(1).getPicture() != null);
        // A double tap at the view centre raises the zoom level from 1 to 2, which switches floor
        // 0 to the added second resource.
        doubleTap(map, 250, 200);
        assertEquals(2, map.getCurrentZoomLevel());
        assertSame(building.getFloors().get(0).getResources().get(1).getPicture(), picture(map));
        // Exactly two floor changes and a last zoom report of 1>2 show that the listener saw the
        // same steps as the API calls.
        assertEquals("[0>1, 1>0]", mFloorChanges.toString());
        assertEquals("1>2", mZoomChanges.get(mZoomChanges.size() - 1));
    }

    private static Object picture(PwMapView map) {
        // Cast without a check: the test fails with ClassCastException if the drawable is not a
        // PictureDrawable.
        return ((PictureDrawable) map.getDrawable()).getPicture();
    }

    /** Zoom-level rule: whole levels only, each change reported once, a double tap past the top goes back to 1. */
    @Test
    public void reportsWholeZoomLevelChanges() {
        PwMapView map = map(Support.start());
        // The finger spread triples from 200 to 600 pixels, yet only one whole-level step, 1>2, is
        // reported and not one per move event.
        pinch(map, 100, 300);
        assertEquals("[1>2]", mZoomChanges.toString());
        doubleTap(map, 250, 200);
        doubleTap(map, 250, 200);
        doubleTap(map, 250, 200);
        // Double taps go 2>3 and 3>4, and the third, past the top, goes 4>1, after which the scale
        // is back at 1.
        assertEquals("[1>2, 2>3, 3>4, 4>1]", mZoomChanges.toString());
        assertEquals(1f, map.getScale(), 0.001f);
    }

    @Test
    public void showsPointIconsWithLabelsFromLevelTwoAndReportsTaps() {
        Context context = Support.start();
        PwMapView map = map(context);
        PwPoint cafe = showCafe(context, map);
        final PwPoint[] clicked = new PwPoint[1];
        // Keeps only the last tapped point; the normalized and pixel arguments are ignored.
        map.setOnPOIClickListener((point, normalized, pixel) -> clicked[0] = point);
        // At zoom level 1 the cafe icon is drawn, but no near-black pixels, taken as label text,
        // may appear.
        assertEquals(0, blackPixels(drawsCafeIcon(map, cafe)));

        doubleTap(map, 250, 200);
        Bitmap shot = Support.draw(map);
        // After the double tap to level 2, more than 20 near-black pixels must appear, counted as
        // the labels now drawn.
        assertTrue(blackPixels(shot) > 20);
        PointF at = Support.onScreen(map, cafe.x, cafe.y);
        // Uses its own event time 5000 rather than sTime: one down and an up 50 ms later at the
        // cafe's on-screen position.
        tap(map, 5000, at.x, at.y);
        assertSame(cafe, clicked[0]);
    }

    @Test
    public void drawsMarkersAtTheirFloorPosition() {
        PwMapView map = map(Support.start());
        PwMarkerLayer layer = new PwMarkerLayer();
        map.addLayer(layer);
        // Marker on floor 1011 at floor point (500, 400).
        PwMarker marker = new PwMarker(android.R.drawable.star_big_on, 1011, 500, 400);
        layer.addMarker(marker);
        Support.draw(map);
        System.gc(); // Picasso holds the load's Target only weakly
        Support.await(() -> marker.getBitmap() != null);
        // Half the icon's size. The check compares the icon's centre pixel with the screen pixel
        // offset by the same amount from the view centre (250, 200), so it holds only if the
        // icon's top-left is drawn there.
        int w = marker.getBitmap().getWidth() / 2, h = marker.getBitmap().getHeight() / 2;
        int expected = marker.getBitmap().getPixel(w, h);
        assertEquals(expected, Support.draw(map).getPixel(250 + w, 200 + h));

        // After floor 1's image has loaded, going up shows that floor and the same screen pixel
        // must no longer match, so the marker appears only on its own floor.
        Support.await(() -> map.getMapData().getFloors().get(1).getResources().get(0).getPicture() != null);
        map.goUpOneFloor();
        assertNotEquals(expected, Support.draw(map).getPixel(250 + w, 200 + h));
    }

    @Test
    public void pointIconsDrawAgainAfterLowMemory() {
        Context context = Support.start();
        PwMapView map = map(context);
        PwPoint cafe = showCafe(context, map);
        Support.await(() -> map.getMapData().getFloors().get(1).getResources().get(0).getPicture() != null);
        map.goUpOneFloor();
        Support.draw(map);
        // Low memory arrives after the cafe icon was drawn and the map moved to floor 1, so the
        // icon is off screen at that moment.
        map.onLowMemory();

        map.goDownOneFloor();
        Support.draw(map); // loads the cafe icon again, from Picasso's memory cache
        Support.await(() -> cafe.getBitmap() != null);
        // Checks that the icon is drawn at the cafe's position again once floor 0 is back.
        drawsCafeIcon(map, cafe);
    }

    @Test
    public void theFirstFloorImageMakesTheMapZoomableWithoutALoadListener() {
        Context context = Support.start();
        // Borrows the parent FrameLayout, and through it the shown activity, of a fully set-up
        // map, so the new view sits in a live window.
        FrameLayout root = (FrameLayout) map(context).getParent();
        PwMapView map = new PwMapView(root.getContext());
        root.addView(map, new FrameLayout.LayoutParams(500, 400));
        // No load-complete listener is set, so the test waits on the drawable instead, and the
        // zoom level must already be 1 when the drawable appears.
        map.onCreate((Activity) root.getContext(), null);
        map.setMapData(Support.building(context, 201));
        Support.await(() -> map.getDrawable() != null);
        assertEquals(1, map.getCurrentZoomLevel());
    }

    @Test
    public void anImageLoadOfTheBuildingShownBeforeDoesNotFillTheNewBuilding() {
        Context context = Support.start();
        PwMapView map = map(context);
        Support.await(() -> map.getMapData().getFloors().get(1).getResources().get(0).getPicture() != null);
        // Building 201's images are not loaded yet, so its loads are still running when the map is
        // switched away from it.
        PwBuilding south = Support.building(context, 201); // not loaded yet, its images come over the network
        String north1 = map.getMapData().getFloors().get(0).getResources().get(0).getSvgUrl();
        PwBuilding other = new PwBuilding(301, "Other Hall", 40f, -74f, "Somewhere");
        for (int i = 0; i < 2; i++) {
            PwFloor floor = new PwFloor(3011 + i, i, "Level", new PwCoordinateSpace(1000, 800), 1000L);
            // Floor 0 gets a URL with "north-1" replaced by "none", which the server answers with
            // 404, while floor 1 reuses North Hall's first image. Floor 0's picture can therefore
            // only become non-null through a load started for another building.
            floor.getResources().add(new PwFloorResource(30111 + 10 * i, i == 0 ? north1.replace("north-1", "none") : north1, 0, 1000L));
            other.getFloors().add(floor);
        }
        StandInServer.failPath("/files/none.svg", 404);

        map.setMapData(south);
        map.setMapData(other); // South Hall's loads are still running
        // Once floor 1's picture has arrived, floor 0 must still have none.
        Support.await(() -> other.getFloors().get(1).getResources().get(0).getPicture() != null);
        assertNull(other.getFloors().get(0).getResources().get(0).getPicture());
    }

    @Test
    public void removingAllMarkersRedrawsTheMap() {
        PwMapView map = map(Support.start());
        PwMarkerLayer layer = new PwMarkerLayer();
        map.addLayer(layer);
        layer.addMarker(new PwMarker(android.R.drawable.star_big_on, 1011, 500, 400));
        // Clears the shadow's flag so that only an invalidate caused by removeAllMarkers is seen.
        shadowOf(map).clearWasInvalidated();
        layer.removeAllMarkers();
        assertTrue(shadowOf(map).wasInvalidated());
    }

    /** Shows North Hall's points on the map and waits until the cafe's icon has loaded. */
    private static PwPoint showCafe(Context context, PwMapView map) {
        List<PwPoint> points = Support.points(context, 101);
        PwPoint cafe = Support.point(points, 1006);
        map.setPOIList(points);
        // The test relies on this draw to start the icon loads it then waits for.
        Support.draw(map);
        System.gc(); // Picasso holds the load's Target only weakly
        Support.await(() -> cafe.getBitmap() != null);
        return cafe;
    }

    /** Draws the map, checks that the cafe's icon is drawn at the cafe, and returns the picture. */
    private static Bitmap drawsCafeIcon(PwMapView map, PwPoint cafe) {
        Bitmap shot = Support.draw(map);
        PointF at = Support.onScreen(map, cafe.x, cafe.y);
        // Compares one icon pixel with the screen pixel at the cafe's converted position.
        assertEquals(cafe.getBitmap().getPixel(2, 2), shot.getPixel((int) at.x, (int) at.y));
        return shot;
    }

    /**
     * Counts near-black pixels, whose red, green and blue are all below 20 whatever the alpha:
     * 0xff101010 counts, while 0xff141414 does not, since 0x14 is 20.
     */
    private static int blackPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if ((c & 0xff) < 20 && ((c >> 8) & 0xff) < 20 && ((c >> 16) & 0xff) < 20) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Starts at 10000 and grows by 1000 for each doubleTap or pinch, so successive gestures are a
     * second apart in event time across all tests in the JVM.
     */
    private static long sTime = 10000;

    /**
     * One tap is ACTION_DOWN and then ACTION_UP 50 ms later, both carrying time as their down
     * time.
     */
    static void tap(View view, long time, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, time, time, x, y);
        send(view, MotionEvent.ACTION_UP, time, time + 50, x, y);
    }

    /**
     * The second tap starts 150 ms after the first, which is 100 ms after the first lift.
     */
    static void doubleTap(View view, float x, float y) {
        sTime += 1000;
        tap(view, sTime, x, y);
        tap(view, sTime + 150, x, y);
    }

    /**
     * Single-pointer event at (x, y) with no meta state. It is recycled right after dispatch, so
     * receivers must not keep it.
     */
    private static void send(View view, int action, long down, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on the view's middle row moving from halfStart to halfEnd either side of its centre. */
    static void pinch(View view, float halfStart, float halfEnd) {
        // Advances the shared clock and takes the new value in one step, so the pinch starts 1000
        // ms after the previous gesture.
        long down = sTime += 1000;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps id 0 and the second gets id 1.
        props[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            // Linear spread over 10 steps: with 100 and 300, step 5 gives a half of 200, putting
            // the fingers at x 50 and 450.
            float half = halfStart + (halfEnd - halfStart) * step / 10;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 250 - half;
            coords[1].x = 250 + half;
            coords[0].y = coords[1].y = 200;
            // Step 0 is the second finger coming down, with pointer index 1 encoded in the
            // action's index bits; later steps are moves 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // Before that, the first finger goes down alone as a plain ACTION_DOWN, so the
                // stream starts with one pointer as a real pinch does.
                send(view, MotionEvent.ACTION_DOWN, down, down, coords[0].x, 200);
            }
            dispatch(view, down, down + step * 20, action, props, coords);
            if (step == 10) {
                // After the last move at +200 ms, the second finger lifts at +220 ms and the first
                // at +240 ms, ending the gesture.
                dispatch(view, down, down + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, coords);
                send(view, MotionEvent.ACTION_UP, down, down + 240, coords[0].x, 200);
            }
        }
    }

    private static void dispatch(View view, long down, long time, int action, MotionEvent.PointerProperties[] props,
            MotionEvent.PointerCoords[] coords) {
        // Two pointers, no meta or button state, precision 1 on both axes, and device, edge flags,
        // source and flags all 0.
        MotionEvent event = MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
