package com.dorvofen.mapping;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dorvofen.core.PwLog;

class Utils {

    private static final String TAG = "Mapping Utils";

    public static boolean bitmapIsInDisplay(float left, float top, float w, float h,
                                           float displayWidth, float displayHeight)
    {
        PwLog.p(TAG, left+", "+top+", "+w+", "+h+", "+ displayWidth+", "+ displayHeight);
        RectF bitmapRect = new RectF(left, top, left + w, top + h);
        RectF displayRect = new RectF(0, 0, displayWidth, displayHeight);
        // True when any part of the bitmap overlaps the display. RectF.intersects excludes
        // rectangles that only touch an edge.
        return displayRect.contains(bitmapRect) || RectF.intersects(displayRect, bitmapRect);
    }

    public static boolean isInZoomLevel(int zoomLevel, float minZoomLevel, float maxZoomLevel) {
        // A maximum below 1 means no upper limit: with min 2 and max 0, zoom 5 passes and zoom 1
        // does not.
        return ((zoomLevel >= minZoomLevel) && (maxZoomLevel < 1 || zoomLevel <= maxZoomLevel));
    }

    /**
     * Scales a bitmap by the given factor. Returns the bitmap itself if the scale is 1
     * and null if the bitmap is null.
     *
     * @param bm The bitmap to scale.
     * @param scale The scale factor.
     * @return The scaled bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float scale) {
        Bitmap result;
        if (bm == null) {
            result = null;
        } else if (scale != 1.0f) {
            // Filtering is off. For example, a 100x50 bitmap at scale 0.5 becomes 50x25.
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        } else {
            result = bm;
        }
        return result;
    }
}
