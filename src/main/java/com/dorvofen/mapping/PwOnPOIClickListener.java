package com.dorvofen.mapping;

import android.graphics.PointF;

import com.dorvofen.mapping.model.PwPoint;

/**
 * This interface is a callback for a point of interest click event. The method will be called
 * whenever a POI is clicked. The calling client must implement this interface in order to handle
 * the click event.
 *
 */
public interface PwOnPOIClickListener {
    /**
     * called whenever POI is clicked
     *
     * @param point
     * @param normalizedPixelTouch
     * @param pixelTouch
     */
    public void onClick(PwPoint point, PointF normalizedPixelTouch, PointF pixelTouch);

}
