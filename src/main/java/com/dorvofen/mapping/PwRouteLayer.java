/*
 * Draws a route on a map canvas as two stacked paths: a wide base stroke through every route point
 * on the map view's current floor, and a narrower highlight stroke through those points whose
 * index is at most mCurrentSegmentEndIndex. nextRouteSegment and previousRouteSegment move that
 * index to the next or previous transit point, then switch the owning map view to that point's
 * floor and request a redraw. onCreate must run before drawing or navigating, because it stores
 * the map view that both rely on. The end index and the segment list are kept across recreation
 * through onSaveInstanceState and onCreate's bundle.
 */
package com.dorvofen.mapping;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;

import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwPoint;
import com.dorvofen.mapping.model.PwRoute;

import java.util.ArrayList;

/**
 * Map view layer that draws a route and highlights it up to the current segment.
 */
public class PwRouteLayer implements PwMapViewLayer {

    @SuppressWarnings("unused")
    private static final String TAG = PwRouteLayer.class.getSimpleName();

    private static final float ROUTE_BASE_STOKE_WIDTH = 15;
    private static final float ROUTE_HIGHLIGHT_STOKE_WIDTH = 8;
    private static final int ROUTE_BASE_COLOR = Color.parseColor("#FF448BEA");
    private static final int ROUTE_HIGHLIGHT_COLOR = Color.parseColor("#FFD71E27");

    private final Paint mRoutePaint;
    private final Paint mRouteHighlightPaint;
    private final PwRoute mRoute;
    private final Path mRoutePath;
    private final Path mRouteHighlightPath;

    // Navigation
    private ArrayList<Integer> mSegmentPointIndicis;
    /**
     * Index into the route's point list of the last highlighted point; it starts at 0, so the
     * highlight path holds only a moveTo and draws no line until a segment step moves it forward.
     */
    private int mCurrentSegmentEndIndex;
    private PwMapView mMapView;

    // Saves
    private static final String _CURRENT_SEGMENT_END_INDEX = "current_segment_end_index";
    private static final String _SEGMENT_POINT_IDS = "segment_point_ids";

    /**
     * Builds a route layer for a given route.
     *
     * @param route The route to highlight.
     */
    public PwRouteLayer(PwRoute route) {
        assert route != null;

        mRoute = route;

        mRoutePaint = new Paint();
        mRoutePaint.setColor(ROUTE_BASE_COLOR);
        mRoutePaint.setStrokeWidth(ROUTE_BASE_STOKE_WIDTH);
        mRoutePaint.setDither(true);
        mRoutePaint.setStyle(Paint.Style.STROKE);
        mRoutePaint.setStrokeJoin(Paint.Join.ROUND);
        mRoutePaint.setStrokeCap(Paint.Cap.ROUND);
        mRoutePaint.setPathEffect(new CornerPathEffect(10));
        mRoutePaint.setAntiAlias(true);

        // The copy keeps the base paint's round joins and caps, corner effect and anti-aliasing,
        // so only color and width differ, and the 8-wide highlight sits inside the 15-wide base
        // stroke.
        mRouteHighlightPaint = new Paint(mRoutePaint);
        mRouteHighlightPaint.setColor(ROUTE_HIGHLIGHT_COLOR);
        mRouteHighlightPaint.setStrokeWidth(ROUTE_HIGHLIGHT_STOKE_WIDTH);

        mRoutePath = new Path();
        mRouteHighlightPath = new Path();

        mSegmentPointIndicis = new ArrayList<Integer>();
        mCurrentSegmentEndIndex = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PwMapView owner) {
        this.mMapView = owner;
        if (savedInstanceState != null) {
            mCurrentSegmentEndIndex = savedInstanceState.getInt(_CURRENT_SEGMENT_END_INDEX);
            // getIntegerArrayList returns null when the key is absent, so the fallback below keeps
            // the list non-null.
            mSegmentPointIndicis = savedInstanceState.getIntegerArrayList(_SEGMENT_POINT_IDS);
            if (mSegmentPointIndicis == null) {
                mSegmentPointIndicis = new ArrayList<Integer>();
            }
        }
    }

    @Override
    public void onDraw(Context context, Canvas canvas, PwCoordinateSpace coords, int zoomLevel, Resources res) {
        final ArrayList<PwPoint> points = mRoute.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }

        final int size = points.size();
        if (size == 1) {
            return;
        }

        // rewind clears the geometry but keeps the path's storage for reuse on every frame, while
        // onDestroy uses reset.
        mRoutePath.rewind();
        mRouteHighlightPath.rewind();
        // The first point found on the current floor starts both paths. Later points on that floor
        // extend them with lineTo, and points on other floors are skipped, so runs of points on
        // this floor separated by another floor are joined by a straight line.
        boolean moveTo = false;
        for (int i = 0; i < size; i++) {
            PwPoint point = points.get(i);
            if (point.getLevel() != mMapView.getCurrentFloorLevel()) {
                continue;
            }
            float x = coords.convertX(point.x);
            float y = coords.convertY(point.y);
            if (!moveTo) {
                mRoutePath.moveTo(x, y);
                // Example: with the end index at 3 and all points on this floor, the highlight
                // runs through points 0 to 3 while the base runs through all of them.
                if (i <= mCurrentSegmentEndIndex) {
                    mRouteHighlightPath.moveTo(x, y);
                }
                moveTo = true;
            } else {
                mRoutePath.lineTo(x, y);
                if (i <= mCurrentSegmentEndIndex) {
                    mRouteHighlightPath.lineTo(x, y);
                }
            }
        }

        // The base is drawn first so the highlight appears on top of it.
        canvas.drawPath(mRoutePath, mRoutePaint);
        canvas.drawPath(mRouteHighlightPath, mRouteHighlightPaint);
    }

    @Override
    public boolean onTouchUp(PointF inBoundsMapCoords, PointF inViewCoords) {
        return false;
    }

    @Override
    public boolean onTouchDown(PointF mapPoint, PointF viewPoint) {
        return false;
    }

    @Override
    public void onLowMemory() {
        // nothing to do here
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putInt(_CURRENT_SEGMENT_END_INDEX, mCurrentSegmentEndIndex);
        outstate.putIntegerArrayList(_SEGMENT_POINT_IDS, mSegmentPointIndicis);
    }

    @Override
    public void onDestroy() {
        // clear the Path and Paint objects
        this.mRoutePath.reset();
        this.mRoutePaint.reset();
        this.mRouteHighlightPath.reset();
        this.mRouteHighlightPaint.reset();
    }

    //
    // Navigation
    //

    public void nextRouteSegment() {
        ArrayList<PwPoint> points = mRoute.getPoints();
        if (mRoute == null || points == null || points.isEmpty() || mMapView == null) {
            return;
        }

        final int size = points.size();
        // Example: with transit points at 3 and 4, point 4 not a portal and the end index at 0,
        // the loop stops at 3 and sets the end index to 4, so the consecutive pair is passed in
        // one step.
        for (int i = mCurrentSegmentEndIndex + 1; i < size; i++) {
            PwPoint p = points.get(i);
            if (p.isTransitPoint()) {
                if (i + 1 < size && points.get(i + 1).isTransitPoint() && !points.get(i + 1).isPortal()) {
                    mCurrentSegmentEndIndex = i + 1;
                } else {
                    mCurrentSegmentEndIndex = i;
                }
                // The floor shown is that of point i, even when the end index moved on to i + 1.
                invalidate(p.getFloorId());
                return;
            }
        }

        // With no transit point ahead, the whole route is highlighted and the last point's floor
        // is shown.
        mCurrentSegmentEndIndex = size - 1;
        invalidate(points.get(mCurrentSegmentEndIndex).getFloorId());
    }

    private void invalidate(long floorId) {
        mMapView.setCurrentFloorById(floorId);
        mMapView.invalidate();
    }

    public void previousRouteSegment() {
        ArrayList<PwPoint> points = mRoute.getPoints();
        if (mRoute == null || points == null || points.isEmpty() || mMapView == null) {
            return;
        }

        // Mirrors nextRouteSegment going backward, with the pair check looking at point i - 1 and
        // the search falling back to index 0.
        for (int i = mCurrentSegmentEndIndex - 1; i >= 0; i--) {
            PwPoint p = points.get(i);
            if (p.isTransitPoint()) {
                if (i - 1 >= 0 && points.get(i - 1).isTransitPoint() && !points.get(i - 1).isPortal()) {
                    mCurrentSegmentEndIndex = i - 1;
                } else {
                    mCurrentSegmentEndIndex = i;
                }

                invalidate(p.getFloorId());
                return;
            }
        }

        mCurrentSegmentEndIndex = 0;
        invalidate(points.get(0).getFloorId());
    }

    public boolean hasNextRouteSegment() {
        ArrayList<PwPoint> points = mRoute.getPoints();
        // True while the end index is before the last point; for an empty list the bound is -1, so
        // this gives false.
        return mRoute != null && points != null && mCurrentSegmentEndIndex < (points.size() - 1);
    }

    public boolean hasPreviousRouteSegment() {
        ArrayList<PwPoint> points = mRoute.getPoints();
        return mRoute != null && points != null && mCurrentSegmentEndIndex > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PwRouteLayer that = (PwRouteLayer) o;
        // Two layers are equal when their routes are equal, whatever their segment positions.
        return mRoute != null ? mRoute.equals(that.mRoute) : that.mRoute == null;
    }

    @Override
    public int hashCode() {
        return mRoute != null ? mRoute.hashCode() : 0;
    }
}
