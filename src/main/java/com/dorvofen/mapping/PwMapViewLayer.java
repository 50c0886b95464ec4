/*
 * Defines the callbacks a map view drives on each drawing layer: setup with the view, drawing in a
 * coordinate space, touch handling that returns true when the layer handled the touch, state
 * saving, teardown and memory trimming.
 */
package com.dorvofen.mapping;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;

import com.dorvofen.mapping.model.PwCoordinateSpace;

public interface PwMapViewLayer {

    void onDraw(Context context, Canvas canvas, PwCoordinateSpace cs, final int zoomLevel, Resources res);

    boolean onTouchUp(PointF normalizedPixelTouch, PointF offsetPixelTouch);

    boolean onTouchDown(PointF normalizedPixelTouch, PointF offsetPixelTouch);

    /**
     * The shown layers keep the map view passed here and use it while drawing.
     */
    void onCreate(Bundle savedInstanceState, PwMapView mapView);

    void onSaveInstanceState(Bundle outstate);

    void onDestroy();

    void onLowMemory();

}
