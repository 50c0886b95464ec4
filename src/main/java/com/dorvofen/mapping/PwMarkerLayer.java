package com.dorvofen.mapping;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwMarker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * The {@code PwMarkerLayer} can be used to draw {@link com.dorvofen.mapping.model.PwMarker} objects on the map.
 *
 */
public class PwMarkerLayer implements PwMapViewLayer {

  private static final String TAG = PwMarkerLayer.class.getSimpleName();

  private PwMapView mPwMapView;
  private ArrayList<PwMarker> mMarkers = new ArrayList<>();
  // Picasso holds a Target only weakly, so loads in flight are kept here until they end.
  private final ArrayList<Target> mLoads = new ArrayList<>();

  /**
   * Add a marker to the layer.
   * @param marker PwMarker
   */
  public void addMarker(PwMarker marker) {
    // Null markers and markers already present by equals() are ignored.
    if (marker != null && !mMarkers.contains(marker)) {
      mMarkers.add(marker);
      if (mPwMapView != null) {
        mPwMapView.invalidate();
      }
    }
  }

  /**
   * Remove a marker from the layer.
   * @param marker PwMarker
   * @return {@code true} if the Marker was removed. {@code false} if otherwise.
   */
  public boolean removeMarker(PwMarker marker) {
    boolean result = mMarkers.remove(marker);
    if (result && mPwMapView != null) {
      mPwMapView.invalidate();
    }
    return result;
  }

  /**
   * Removes all the markers in this layer.
   */
  public void removeAllMarkers() {
    // mMarkers is null only after onDestroy.
    if (mMarkers != null) {
      mMarkers.clear();
      if (mPwMapView != null) {
        mPwMapView.invalidate();
      }
    }
  }

  /**
   * Get the list of the markers in this layer.
   * @return All the markers in this layer.
   */
  public ArrayList<PwMarker> getMarkers() {
    return mMarkers;
  }

  @Override
  public void onDraw(Context context, Canvas canvas, PwCoordinateSpace coordinateSpace, int zoomLevel, Resources res) {
    // mPwMapView must be set by onCreate before the first draw that has markers.
    if (mMarkers != null && !mMarkers.isEmpty()) {
      long currentFloorId = mPwMapView.getCurrentFloorId();
      for (final PwMarker marker : mMarkers) {
        // A marker without a bitmap is not drawn in this pass. Each draw starts a new load until
        // onBitmapLoaded stores one.
        if (marker.getBitmap() == null) {
          // Load the bitmap first.
          Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                  mLoads.remove(this);
                  marker.setBitmap(bitmap);
                  if (mPwMapView != null) {
                    mPwMapView.invalidate();
                  }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                  mLoads.remove(this);
                  PwLog.e(TAG, "Couldn't load Marker drawable: " + String.valueOf(marker));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}
              };
          mLoads.add(target);
          Picasso.with(context)
              .load(marker.getDrawableResId())
              .into(target);
        } else {
          // We have the bitmap.
          if (marker.isVisible() && currentFloorId == marker.getFloorId()) {
            float x = coordinateSpace.convertX(marker.x);
            float y = coordinateSpace.convertY(marker.y);
            // Offsets are added after conversion, so the anchor is in screen pixels and does not
            // scale with zoom.
            x += marker.xOffset; // Adds anchor offset
            y += marker.yOffset; // Adds anchor offset
            marker.draw(canvas, x, y, null, false);
          }
        }
      }
    }
  }

  @Override
  public boolean onTouchUp(PointF normalizedPixelTouch, PointF offsetPixelTouch) {
    return false;
  }

  @Override
  public boolean onTouchDown(PointF normalizedPixelTouch, PointF offsetPixelTouch) {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState, PwMapView mapView) {
    mPwMapView = mapView;
  }

  @Override
  public void onSaveInstanceState(Bundle outstate) {

  }

  @Override
  public void onDestroy() {
    // Drops the map view and sets the list to null.
    mPwMapView = null;
    mMarkers.clear();
    mMarkers = null;
  }

  @Override
  public void onLowMemory() {

  }
}
