package com.dorvofen.bluedot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;

import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.PwMapViewLayer;
import com.dorvofen.mapping.model.PwCoordinateSpace;

/**
 * Represents a layer you add to your map to display a location-aware blue-dot
 * marker. The Blue Dot lets your users know where they are within your map.
 * 
 * {@link #enableCentering(boolean)} allows a user to choose from auto or manual
 * centering.
 * 
 */
public class PwBlueDotLayer extends Interpolate
        implements PwMapViewLayer,
        LocationManager.LocationListener {

    private static final String TAG = "PwBlueDotLayer";

    /**
     * Zoom level used when centering the map on the blue dot.
     * 
     * @see PwMapView#centerToPointInMap(PointF, int)
     */
    private static final int CENTER_ZOOM_LEVEL = 2;

    private static final int MODE_STAY_CENTER = 1;
    private static final int MODE_NORMAL = 2;
    private static final int MODE_LOCATE_ME = 3;
    /**
     * Flag value for no live location retrieved
     */
    private static final int FLAG_NO_LIVE_BLUE_DOT = Integer.MIN_VALUE;

    private LocationManager mLocationManager;
    private PwMapView mMapView;

    /** The blue dot's position on the map canvas */
    private PointF mPointOnMap;

    /** The draw object of the blue dot */
    private DrawBlueDot mDrawBlueDot;

    /** The latest blue dot obtained from a location update */
    private BlueDot mLatestMSEBlueDot;

    private boolean mIsTouchEventTriggered = false;

    private int mMode = MODE_NORMAL;

    private PwBlueDotListener mPwBlueDotListener;

    // Keys to persist each value respectively
    private static final String BUNDLE_KEY_POINT = "point on map";
    private static final String BUNDLE_KEY_DRAW_BLUE_DOT = "draw blue dot";
    private static final String BUNDLE_KEY_MODE = "mode";
    private static final String BUNDLE_KEY_IS_TOUCHED_EVENT = "touched event";
    private static final String BUNDLE_KEY_BLUE_DOT_OBJECT = "blue dot object";

    /** Interface to retrieve blue dot state changes */
    public interface PwBlueDotListener {

        /**
         * Called anytime a {@link BlueDot} is available
         */
        void onBlueDotAvailable();

    }

    /**
     * Create a new PwBlueDotLayer
     */
    public PwBlueDotLayer() {
        mPointOnMap = new PointF();
        mPointOnMap.x = FLAG_NO_LIVE_BLUE_DOT;
        mPointOnMap.y = FLAG_NO_LIVE_BLUE_DOT;
        mDrawBlueDot = new DrawBlueDot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState,
            PwMapView theMapView) {
        PwLog.d(TAG, "PwBlueDotLayer.onCreate().");
        // This must be set before the next statement, because getApplicationContext() returns null
        // while mMapView is null.
        mMapView = theMapView;
        mLocationManager =
                new LocationManager(getApplicationContext(),
                        theMapView.getMapData());
        mLocationManager.requestLocationUpdate(this, theMapView.getContext());
        PwLog.d(TAG,
                "PwBlueDotLayer.onStart() current number of requests is "
                        + mLocationManager.getNumberOfRequests());
        if (savedInstanceState != null) {
            mLatestMSEBlueDot =
                    savedInstanceState
                            .getParcelable(BUNDLE_KEY_BLUE_DOT_OBJECT);
            mMode =
                    savedInstanceState.getInt(BUNDLE_KEY_MODE);
            mIsTouchEventTriggered =
                    savedInstanceState.getBoolean(BUNDLE_KEY_IS_TOUCHED_EVENT);
            // After a restore, mPointOnMap and mDrawBlueDot may be null if the bundle lacks them.
            // onDraw recreates the point, and hasErrorOnDraw skips drawing when mDrawBlueDot is
            // null.
            mPointOnMap =
                    savedInstanceState.getParcelable(BUNDLE_KEY_POINT);
            mDrawBlueDot =
                    savedInstanceState
                            .getParcelable(BUNDLE_KEY_DRAW_BLUE_DOT);
            PwLog.d(TAG, "mPointOnMap is "
                    + (mPointOnMap == null ? "null." : "is not null."));

            // This resumes interpolation toward the last known location, so the dot reappears
            // without waiting for a fresh update.
            if (mLatestMSEBlueDot != null) {
                setDestinationPoint(new PointF(mLatestMSEBlueDot.x,
                        mLatestMSEBlueDot.y));
            }

        }

        // A listener set before onCreate could not reach the location manager, which did not exist
        // yet. It is pushed to the new manager here.
        if (mPwBlueDotListener != null) {
            setBlueDotListener(mPwBlueDotListener);
        }

    }

    @Override
    public void onDestroy() {
        PwLog.d(TAG, "PwBlueDotLayer.onDestroy().");
        if (mLocationManager != null) {
            // After this call the manager no longer calls onBlueDotLocationListener on this layer.
            mLocationManager.removeUpdates(this);
            PwLog.d(TAG, "PwBlueDotLayer.onDestroy: is mLocationManager active "
                    + mLocationManager.isActive());
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onSaveInstanceState(Bundle saveTheInstanceState) {
        PwLog.d(TAG, "PwBlueDotLayer.onSavedInstanceState().");
        // These keys must match the ones read back in onCreate. A mismatch restores null or
        // default values.
        saveTheInstanceState.putParcelable(BUNDLE_KEY_BLUE_DOT_OBJECT,
                mLatestMSEBlueDot);
        saveTheInstanceState.putInt(BUNDLE_KEY_MODE, mMode);
        saveTheInstanceState.putBoolean(
                BUNDLE_KEY_IS_TOUCHED_EVENT,
                mIsTouchEventTriggered);
        saveTheInstanceState.putParcelable(BUNDLE_KEY_POINT, mPointOnMap);
        saveTheInstanceState.putParcelable(BUNDLE_KEY_DRAW_BLUE_DOT,
                mDrawBlueDot);

    }

    /**
     * Returning false leaves the touch unconsumed, so the map keeps handling panning. The flag
     * only pauses centering and interpolation.
     */
    @Override
    public boolean onTouchUp(PointF pointInMap, PointF pointOnMapView) {
        mIsTouchEventTriggered = false;
        return false;
    }

    @Override
    public boolean onTouchDown(PointF pointInMap, PointF pointOnMap) {
        mIsTouchEventTriggered = true;
        return false;
    }

    @Override
    public void onBlueDotLocationListener(BlueDot blueDot) {

        PwLog.d(TAG, "onBlueDotLocationListener: " + blueDot);

        // Updates that arrive while the map is hidden are dropped entirely, so mLatestMSEBlueDot
        // keeps its previous value.
        if (mMapView != null && mMapView.isShown()) {

            PointF newPoint;

            // If no blue dot is listed, set point to int min as a flag to
            // indicate
            // that the blue dot should no longer be drawn anywhere on the map
            if (blueDot == null) {
                newPoint =
                        new PointF(FLAG_NO_LIVE_BLUE_DOT,
                                FLAG_NO_LIVE_BLUE_DOT);
            } else {
                newPoint = new PointF(blueDot.x, blueDot.y);
            }

            // The new point becomes the interpolation destination.
            setDestinationPoint(newPoint);

            // This is stored after setting the destination. A null update therefore leaves nothing
            // to draw until the next non-null one arrives.
            mLatestMSEBlueDot = blueDot;

            // Since we interpolate in our draw call based on latest location,
            // need to invalidate to trigger the draw
            invalidate();
        }
    }

    @Override
    public void onDraw(Context context, Canvas onMapCanvas,
            PwCoordinateSpace coordinateSpace, int zoomLevel,
            Resources androidResource) {

        // Nothing is drawn until a non-null blue dot has arrived. A null update clears
        // mLatestMSEBlueDot, so the dot disappears through this check rather than through the
        // flag.
        if (!hasErrorOnDraw(context, onMapCanvas, coordinateSpace)) {

            long blueDotFloorId = mLatestMSEBlueDot.getFloorId();
            long mapFloorId = mMapView.getCurrentFloorId();

            PwLog.d(TAG, "draw onBlueDotLocationListener blueDotFloorId="
                    + blueDotFloorId + ", mapFloorId=" + mapFloorId);

            // The dot is drawn only when its floor matches the floor the map currently shows.
            if (blueDotFloorId == mapFloorId) {

                // Recreate point if null
                if (mPointOnMap == null) {
                    mPointOnMap = new PointF();
                }

                // mPointOnMap is overwritten with canvas coordinates on every draw.
                // enableCentering and centerBlueDot center on this last drawn position, not on the
                // raw location.
                mPointOnMap.x =
                        coordinateSpace.convertX(mLatestMSEBlueDot.x);
                mPointOnMap.y =
                        coordinateSpace.convertY(mLatestMSEBlueDot.y);

                mDrawBlueDot.setRadarAccuracyDistance(coordinateSpace);

                if (mMode == MODE_STAY_CENTER) {

                    mDrawBlueDot.draw(onMapCanvas, mPointOnMap.x,
                            mPointOnMap.y, true);

                    // If “center me” is enabled, the device location will stay
                    // in
                    // the center of the map
                    if (!mIsTouchEventTriggered) {
                        mMapView.centerToPointInMap(
                                new PointF(mPointOnMap.x, mPointOnMap.y),
                                CENTER_ZOOM_LEVEL);
                    }

                } else if (mMode == MODE_LOCATE_ME) {

                    // Reset the mode to show location normally next time
                    mMode = MODE_NORMAL;

                    mDrawBlueDot.draw(onMapCanvas, mPointOnMap.x,
                            mPointOnMap.y, true);

                    // Note that no logic for centering here, as user explicitly
                    // moves out of centering mode here.

                } else if (mMode == MODE_NORMAL) {

                    if (!mIsTouchEventTriggered) {
                        // Rely on interpolation if otherwise
                        interpolate(mMapView, onMapCanvas,
                                coordinateSpace);
                    } else {

                        // While the user is touching, the current interpolated point is drawn in
                        // place instead of advancing the interpolation. That point is in map
                        // coordinates, so it is converted here.
                        PointF thePoint = getInterpolatedPoint();

                        float theX = thePoint.x;
                        float theY = thePoint.y;

                        theX = coordinateSpace.convertX(theX);
                        theY =
                                coordinateSpace.convertY(theY);

                        mDrawBlueDot
                                .draw(onMapCanvas, theX, theY, false);
                    }
                }
            }
        }
    }

    @Override
    public void onInterpolatedDraw(Canvas onMapCanvas, PointF currentPointCoord) {

        // Deliberately disregard invisible (out-of-bounds) blue dot
        if (!hasLiveLocation()) {
            return;

        }

        // Call draw method every time an interpolating point is calculated
        mDrawBlueDot.draw(onMapCanvas, currentPointCoord.x,
                currentPointCoord.y, true);

    }

    /**
     * Invalidates the map view, which in effect triggers a redraw of the blue
     * dot.
     */
    @Override
    public void invalidate() {

        if (mMapView != null) {
            mMapView.invalidate();
        }
    }

    /**
     * Set on/off autocentering of the blue dot.
     * <p>
     * When autocentering is on, the blue dot will be centered on draw calls,
     * and only lag from this center point while the user is touching the
     * mapView. Once the touch is released, the blue-dot continues centering on
     * further draws. When not in auto-focus mode, however, the blue-dot will
     * not impose any centering on its own, effectively allowing users to pan
     * around the map and override any current center point of the map.
     * </p>
     * 
     * @param autocenterOnBlueDot
     *            true to turn on autocentering, false to turn it off.
     */
    public void enableCentering(boolean autocenterOnBlueDot) {
        if (autocenterOnBlueDot) {
            mMode = MODE_STAY_CENTER;
            // Only center when a live blue dot location is known
            if (mMapView != null && mPointOnMap != null
                    && hasLiveLocation()) {
                PointF destinationPoint =
                        new PointF(mPointOnMap.x, mPointOnMap.y);
                mMapView.centerToPointInMap(destinationPoint,
                        CENTER_ZOOM_LEVEL);
            }
        } else {
            mMode = MODE_NORMAL;
        }
    }

    /**
     * Forces the blue dot to center on the map view. After the next draw, the
     * layer returns to normal (non-centering) mode.
     */
    public void centerBlueDot() {
        mMode = MODE_LOCATE_ME;
        // The mode is set even when there is no live position yet, so the next matching draw still
        // shows the dot.
        if (mMapView != null && mPointOnMap != null && hasLiveLocation()) {
            PointF destinationPoint =
                    new PointF(mPointOnMap.x, mPointOnMap.y);
            mMapView.centerToPointInMap(destinationPoint,
                    CENTER_ZOOM_LEVEL);
        }
    }

    /**
     * Checks whether the point on map holds a live location rather than the
     * no-location flag.
     */
    private boolean hasLiveLocation() {
        // A null point counts as no live location.
        return mPointOnMap != null &&
                mPointOnMap.x != FLAG_NO_LIVE_BLUE_DOT
                && mPointOnMap.y != FLAG_NO_LIVE_BLUE_DOT;
    }

    private Context getApplicationContext() {
        return (mMapView != null && mMapView.getContext() != null) ? mMapView
                .getContext().getApplicationContext() : null;
    }

    /**
     * @return the latest BlueDot that was received
     */
    public BlueDot getLatestMSEBlueDot() {
        return mLatestMSEBlueDot;
    }

    /**
     * Helper method to quickly ensure that all required objects are non-null
     * 
     * @param coordinateSpace
     * @param onMapCanvas
     * @param context
     * @return True if there is a value that is missing (null), false otherwise.
     */
    private boolean hasErrorOnDraw(Context context, Canvas onMapCanvas,
            PwCoordinateSpace coordinateSpace) {

        boolean doesContainError = true;

        // Only the first missing value is logged. Any one of them blocks the draw.
        if (mMapView == null) {
            PwLog.d(TAG, "Cannot draw blue dot. mMapView is null.");
        } else if (mDrawBlueDot == null) {
            PwLog.d(TAG, "Cannot draw blue dot. mDrawBlueDot is null.");
        } else if (mLatestMSEBlueDot == null) {
            PwLog.d(TAG, "Cannot draw blue dot. mLatestMSEBlueDot is null.");
        } else if (coordinateSpace == null) {
            PwLog.d(TAG, "Cannot draw blue dot. coordinateSpace is null.");
        } else if (onMapCanvas == null) {
            PwLog.d(TAG, "Cannot draw blue dot. canvas is null.");
        } else if (context == null) {
            PwLog.d(TAG, "Cannot draw blue dot. context is null.");
        } else {
            doesContainError = false;
        }

        return doesContainError;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances of exactly this class are equal regardless of state. Subclass
        // instances never equal this class.
        return this == o || (o != null && getClass() == o.getClass());
    }

    /**
     * Set the {@link PwBlueDotListener} to receive blue dot state changes
     *
     * @param theBlueDotListener the listener that you create to handle the event.
     */
    public void setBlueDotListener(PwBlueDotListener theBlueDotListener) {
        mPwBlueDotListener = theBlueDotListener;
        // Before onCreate, the listener is only stored here. onCreate passes it to the manager.
        if (mLocationManager != null) {
            mLocationManager.pwBlueDotListener = theBlueDotListener;
        }
    }

}
