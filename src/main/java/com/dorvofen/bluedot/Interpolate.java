package com.dorvofen.bluedot;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.PwMapView;
import com.dorvofen.mapping.model.PwCoordinateSpace;

/**
 * Abstract class that will interpolate the blue dot overlay.
 */
abstract class Interpolate {
    private static final String TAG = "Interpolate";
    /**
     * Value between 0 and 1 to choose between interpolated points.
     */
    private static final float FRAC = 0.1f;

    /**
     * {@link PointF} object in which interpolation values will be stored.
     */
    private PointF mInterpolatedPoint;

    /**
     * {@link PointF} object instantiated with the destination values (final point).
     */
    private PointF mDestinationPoint;

    /**
     * Abstract method to be implemented by subclass.
     */
    public abstract void invalidate();

    /**
     * Abstract method will be implemented by subclass for {@link Canvas} drawing.
     *
     * @param canvas            The {@link Canvas} that will be used for drawing.
     * @param currentPointCoord The Point coordinate of the x and y points in the {@link Canvas}.
     */
    public abstract void onInterpolatedDraw(Canvas canvas, PointF currentPointCoord);

    /**
     * Get the interpolated value.
     *
     * @return The interpolated point.
     */
    public PointF getInterpolatedPoint() {
        return mInterpolatedPoint;
    }

    /**
     * Sets the point to reach.
     *
     * @param newPointCoord
     *            the ending {@link PointF}.
     */
    public void setDestinationPoint(final PointF newPointCoord) {
        if (newPointCoord == null) {
            String error = "Location object cannot be null.";
            PwLog.p(TAG, error);
            throw new IllegalArgumentException(error);
        }

        // On the first destination, the drawn point jumps straight there instead of sliding in.
        // After this, both fields hold the same PointF object.
        if (mInterpolatedPoint == null) {
            mInterpolatedPoint = newPointCoord;
        }

        mDestinationPoint = newPointCoord;
    }

    /**
     * Moves the interpolated point a step towards the destination point, draws it in screen
     * coordinates and requests another pass until the destination is reached on screen.
     *
     * @param mapView            The {@link PwMapView} the point is drawn on.
     * @param canvas             The {@link Canvas} that will be used for drawing.
     * @param coordinateTransform The {@link PwCoordinateSpace} that will used to convert the
     *                           {@link PointF}.
     */
    public void interpolate(final PwMapView mapView, final Canvas canvas,
            final PwCoordinateSpace coordinateTransform) {

        // setDestinationPoint sets both points together, so this skips drawing until the first
        // destination arrives.
        if (mapView == null || (mInterpolatedPoint == null && mDestinationPoint == null)) {
            return;
        }

        // Interpolate Last Point with x, y and updated with interpolated point

        PointF interpolatedPoint = calculate(mInterpolatedPoint, mDestinationPoint, FRAC);
        // Each pass covers 10% of the remaining distance, so the point eases in. From x = 0
        // towards 100 it goes 10, 19, 27.1 and so on, slowing near the end.
        mInterpolatedPoint = interpolatedPoint;

        // Scale by current zoom level
        PointF currentPointCoord = new PointF();
        PointF destinationPointCoord = new PointF();

        // Map coordinates are converted to screen coordinates at draw time, so zoom changes apply
        // immediately.
        currentPointCoord.x = coordinateTransform.convertX(interpolatedPoint.x);
        currentPointCoord.y = coordinateTransform.convertY(interpolatedPoint.y);

        destinationPointCoord.x = coordinateTransform.convertX(mDestinationPoint.x);
        destinationPointCoord.y = coordinateTransform.convertY(mDestinationPoint.y);

        onInterpolatedDraw(canvas, currentPointCoord);

        // Don't forget to call invalidate.
        if (!currentPointCoord.equals(destinationPointCoord)) {
            // Redraws continue only while the screen position differs from the destination's.
            // PointF.equals compares floats exactly.
            invalidate();
        }
    }

    /**
     * Calculates the interpolated {@link PointF} between two points. This method is
     * called internally and there is no need for user interaction.
     *
     * @param locationA The last {@link PointF}.
     * @param locationB The new {@link PointF}.
     * @param frac      value between 0 and 1 to choose between the last point and the new
     *                  point. A value of 0 will always choose the last point and a
     *                  value of 1 will always choose the new point.
     * @return The interpolated point.
     */
    private static PointF calculate(final PointF locationA, final PointF locationB, final float frac) {

        if (locationA == null || locationB == null) {
            throw new IllegalArgumentException("Cannot be null.");
        }

        // A frac of 0 gives A's coordinates and 1 gives B's. Values outside 0..1 extrapolate.
        float newX = locationA.x + ((locationB.x - locationA.x) * frac);
        float newY = locationA.y + ((locationB.y - locationA.y) * frac);

        // Make a new PointF object to return.
        PointF location = new PointF();
        // The result is a new PointF, so the stored points are never changed in place.
        location.x = newX;
        location.y = newY;

        return location;
    }
}
