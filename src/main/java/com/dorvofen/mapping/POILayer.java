/*
 * Draws a map's points of interest for the current floor level as centred icons, adds name labels
 * from zoom level 2 up, and turns taps on them into listener calls. onCreate must run before
 * onDraw, onTouchUp or onLowMemory, because it supplies the map view and the text paint those
 * methods use. Icons missing a bitmap are fetched with Picasso during drawing, and each finished
 * load stores the bitmap on its point and asks for a redraw. The display flags that drawing sets
 * on points are what onTouchUp later reads to decide which points can be tapped.
 */
package com.dorvofen.mapping;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.dorvofen.core.Config;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.model.PwCoordinateSpace;
import com.dorvofen.mapping.model.PwPoint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public final class POILayer implements PwMapViewLayer {
    private static final String TAG = "POILayer";


    /**
     * Label sizes are in density-independent units and are multiplied by the display density in
     * onDraw.
     */
    private static final float TEXT_WIDTH = 80;
    private static final float TEXT_SIZE = 12;
    private static final float TEXT_PADDING = 5;
    private static final float TEXT_BORDER_ROUNDING = 3;


    /**
     * Gap between the bottom of the icon and the label's vertical centre, before density scaling.
     */
    private static final float TEXT_Y_OFFSET = 8;

    /**
     * Reused for each label's rectangle, so drawing allocates no RectF per point.
     */
    private final RectF bg = new RectF();

    /**
     * Shared by the border, background and text steps; each setPaint helper resets it, so the text
     * size has to be set again after each reset.
     */
    private TextPaint mTextPaint;

    private PwMapView mMapView;
    private List<PwPoint> mPOIList;
    // Picasso holds a Target only weakly, so icon loads in flight are kept here until they end.
    private final List<Target> mIconLoads = new ArrayList<Target>();

    private PwOnPOIClickListener mOnPOIClickListener;
    /**
     * Floor level read at the start of the last draw pass; onTouchUp also treats points on this
     * level as tappable.
     */
    private int mLastDrawFloorLevel = 0;

    /**
     * Package-private, so layers are created only from inside this package.
     */
    POILayer()
    {

    }

    /**
     * Keeps the caller's list itself, so later changes to it show up in drawing and touch
     * handling; the last drawn level goes back to 0 until the next draw.
     */
    public void setPOIList(List<PwPoint> pointsList)
    {
        mPOIList = pointsList;
        mLastDrawFloorLevel = 0;
    }

    public List<PwPoint> getPOIList()
    {
        return mPOIList;
    }

    @Override
    public void onDraw(Context context, Canvas canvas, PwCoordinateSpace cs, final int zoomLevel, Resources res) {
        mLastDrawFloorLevel = mMapView.getCurrentFloorLevel();
        if (mPOIList != null) {

            // When this a performance concern, this check can be moved out of onDraw
            List<PwPoint> poiList = PwMappingUtils.getPOIsForCurrentFloorLevel(mMapView.getCurrentFloorLevel(), mPOIList);
            PointF pixelCoords = new PointF();

            final DisplayMetrics metrics = res.getDisplayMetrics();
            final float density = metrics.density;

            final float actualTextBoderRounding = TEXT_BORDER_ROUNDING * density;
            final float actualTextPadding = TEXT_PADDING * density;
            final float actualTextYOffset = TEXT_Y_OFFSET * density;
            final float actualTextSize = TEXT_SIZE * density;
            final float halfActualTextSize = actualTextSize / 2;

            // The filter above has just cleared the display flag on every point in the full list,
            // so after this loop only points drawn with a bitmap in this pass are flagged.
            for (final PwPoint poi : poiList) {
                // Inactive points and points whose zoom range excludes the current zoom level are
                // skipped and keep the cleared flag.
                if (poi.isActive() && Utils.isInZoomLevel(zoomLevel, poi.getZoomLevel(), poi.getMaxZoomLevel())) {
                    final float rawPixelX = poi.x;
                    final float rawPixelY = poi.y;

                    // Point coordinates are in map space; the coordinate space converts them to
                    // canvas coordinates.
                    final float x = cs.convertX(rawPixelX);
                    final float y = cs.convertY(rawPixelY);
                    final Bitmap bitmap = poi.getBitmap();
                    if (bitmap != null) {
                        final float halfWidth = bitmap.getWidth() / 2.0f;
                        // left and top hold the bitmap's top-left corner, which centres the
                        // icon on the point. A 40x40 icon at (100,100) is drawn from (80,80).
                        final float left = x - halfWidth;

                        final float height = bitmap.getHeight();
                        final float top = y - (height / 2);

                        pixelCoords.x = left;
                        pixelCoords.y = top;
                        if (mMapView != null) {
                            mMapView.normalizePointInMap(pixelCoords);
                        }

                        // So we know if we got a tap on the poi
                        poi.setInDisplay(true);
                        poi.draw(canvas, left, top, null, false);

                        // Below zoom level 2 only icons are drawn, without name labels.
                        if (zoomLevel >= 2) {
                            mTextPaint.setTextSize(actualTextSize);

                            // The width is measured at the size just set and fixes the box's
                            // horizontal extent, which is then padded on both sides.
                            final float textWidth = mTextPaint.measureText(poi.getName());
                            final float centerX = left + halfWidth;
                            // Example at density 2 with a 40x40 icon whose top-left is (80,80):
                            // text size 24, centerX 100, centerY 80 + 40 + 16 = 136, rectTop 124,
                            // so the box spans y 123 to 159 and the text baseline sits at 148.
                            final float centerY = top + (height + actualTextYOffset);

                            // let's fit it to content width
                            final float rectLeft = centerX - (textWidth / 2);
                            final float rectTop = centerY - (actualTextSize / 2);
                            bg.set(rectLeft - actualTextPadding - 1, rectTop - 1, rectLeft + textWidth + actualTextPadding + 1, rectTop + actualTextSize + actualTextPadding + 1);

                            // The border is stroked on the outer rectangle and the fill is then
                            // drawn on a rectangle inset by 1 pixel, so only a thin outline of the
                            // border stays visible.
                            setPaintBorder();
                            canvas.drawRoundRect(bg, actualTextBoderRounding, actualTextBoderRounding, mTextPaint);

                            setPaintBackground();
                            bg.set(bg.left + 1, bg.top + 1, bg.right - 1, bg.bottom - 1);
                            canvas.drawRoundRect(bg, actualTextBoderRounding, actualTextBoderRounding, mTextPaint);

                            // Resetting clears the text size, hence the second setTextSize; centre
                            // alignment places the name around centerX, with the baseline half the
                            // text size below centerY.
                            setPaintText();
                            mTextPaint.setTextSize(actualTextSize);
                            canvas.drawText(poi.getName(), centerX, centerY + halfActualTextSize, mTextPaint);
                        }

                    } else {
                        // A point without a bitmap is not drawn and stays unflagged, so it cannot
                        // be hit through the display flag this pass.
                        poi.setInDisplay(false);
                        // try to get it from server
                        String iconUrl = poi.getCustomIconImageUrl();
                        if (iconUrl == null || iconUrl.isEmpty()) {
                            iconUrl = poi.getIconUrl();
                        }
                        if (iconUrl != null) {
                            PwLog.p(TAG, "Using Picasso to load: " + iconUrl);
                            Picasso src = Picasso.with(context);
                            src.setDebugging(Config.DEBUG);
                            // Each draw pass that finds this point still without a bitmap starts a
                            // request, until one load stores a bitmap.
                            Target target = new Target() {
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    mIconLoads.remove(this);
                                    PwLog.e(TAG, "Couldn't load POI: " + poi.getId());
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    mIconLoads.remove(this);
                                    // Icons with a scale other than 1 are replaced by a scaled
                                    // copy, and only such copies are recycled in onLowMemory.
                                    final float scale = poi.getIconScale();
                                    if (scale != 1.0f) {
                                        bitmap = Utils.scaleBitmap(bitmap, scale);
                                    }
                                    poi.setBitmap(bitmap);
                                    // Requesting a redraw makes the next pass draw the icon just
                                    // stored.
                                    if (mMapView != null) {
                                        mMapView.invalidate();
                                    }
                                }
                            };
                            // Added before into(), because Picasso can report a memory-cache hit
                            // before into() returns, and the callback must find the target to
                            // remove it.
                            mIconLoads.add(target);
                            src.load(iconUrl).into(target);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the full point list, not only the current level, and accepts a point drawn in the last
     * pass or lying on the last drawn level; the first such point containing the touch goes to the
     * listener and the touch counts as handled. Without a listener or a list it returns false.
     */
    @Override
    public boolean onTouchUp(PointF normalizedPixelTouch, PointF offsetPixelTouch) {
        if (mOnPOIClickListener != null && mPOIList != null) {
            // Check if there is a poi in the range
            PwLog.p(TAG, "still onTouchUp");
            for (PwPoint poi : mPOIList) {
                if (poi.isInDisplay() || mLastDrawFloorLevel == poi.getLevel()) {
                    if (poi.containsPoint(normalizedPixelTouch.x, normalizedPixelTouch.y)) {

                        PwLog.p(TAG, "still onTouchUp found it: " + poi);
                        mOnPOIClickListener.onClick(poi, normalizedPixelTouch, offsetPixelTouch);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Down events are never consumed by this layer.
     */
    @Override
    public boolean onTouchDown(PointF normalizedPixelTouch, PointF offsetPixelTouch) {
        return false;
    }

    /**
     * The text paint exists only from here on, so this must run before any drawing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PwMapView mapView) {
        mMapView = mapView;
        mTextPaint = new TextPaint();
    }

    /**
     * Each helper starts from reset defaults and sets only what its step needs; the border is
     * black at alpha 192 of 255, stroked.
     */
    private void setPaintBorder() {
        mTextPaint.reset();
        mTextPaint.setARGB(192, 0, 0, 0);

        mTextPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Near-opaque white fill, alpha 230 of 255, for the label background.
     */
    private void setPaintBackground() {
        mTextPaint.reset();
        mTextPaint.setARGB(230, 255, 255, 255);
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Black anti-aliased text centred on the x passed to drawText.
     */
    private void setPaintText() {
        mTextPaint.reset();
        mTextPaint.setColor(0xFF000000);
        mTextPaint.bgColor = 0xFFFFFFFF;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
    }

    /**
     * Drops every point's bitmap reference and the click listener; the map view reference and the
     * list itself are kept.
     */
    @Override
    public void onDestroy() {
        if (mPOIList != null) {
            for (PwPoint poi : mPOIList) {
                poi.setBitmap(null);
            }
        }
        removeOnPOIClickListener();
    }

    @Override
    public void onLowMemory() {
        // Clean up. Remove bitmaps not needed
        List<PwPoint> currentLevelPoiList = PwMappingUtils.getPOIsForCurrentFloorLevel(mMapView.getCurrentFloorLevel(), mPOIList);
        if (mPOIList != null && !currentLevelPoiList.isEmpty()) {

            // The current floor is taken from the first filtered point; bitmaps of points on other
            // floors or not flagged as displayed are released.
            long currentFloorId = currentLevelPoiList.get(0).getFloorId();
            for (PwPoint poi : mPOIList) {
                if (poi.getBitmap() != null && (poi.getFloorId() != currentFloorId || !poi.isInDisplay())) {
                    // The reference is set to null so that onDraw reloads the bitmap. Only a
                    // scaled copy is the layer's own to recycle; an icon at scale one is the
                    // bitmap Picasso keeps in its memory cache and hands out again.
                    if (poi.getIconScale() != 1.0f) {
                        poi.getBitmap().recycle();
                    }
                    poi.setBitmap(null);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {

    }


    /**
     * Fills a black circle of the given radius centred on (x, y), allocating a new paint per call.
     */
    private static void drawPoint(Canvas canvas, float x, float y, float radius) {
        Paint cPaint = new Paint();
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setColor(0xFF000000);
        canvas.drawCircle(x, y, radius, cPaint);
    }

    /**
     * Draws black lines at quarter steps of the coordinate space's width and height; a 400-unit
     * wide space gets vertical lines at 0, 100, 200, 300 and 400, each from canvas y 0 to the
     * converted height.
     */
    private static void drawGridLines(Canvas canvas, PwCoordinateSpace cs) {
        Paint mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setColor(0xFF000000);
        mGridPaint.setStrokeWidth(1);
        final float xEnd = cs.convertX(cs.getWidth());
        final float yEnd = cs.convertY(cs.getHeight());

        final float divisorW = cs.getWidth() / 4.0f;
        final float divisorH = cs.getHeight() / 4.0f;

        for (float i = 0.0f; i <= cs.getWidth(); i += divisorW) {
            float covertedI = cs.convertX(i);
            canvas.drawLine(covertedI, 0, covertedI, yEnd, mGridPaint);
        }

        for (float j = 0.0f; j <= cs.getHeight(); j += divisorH) {
            final float covertedJ = cs.convertY(j);
            canvas.drawLine(0, covertedJ, xEnd, covertedJ, mGridPaint);
        }
    }

    /**
     * Writes "x,y" labels on a grid whose spacing is floor(150 / scale) by floor(160 / scale)
     * coordinate-space units; at scale 2 labels sit every 75 by 80 units.
     */
    private static void drawCoordinates(Canvas canvas, PwCoordinateSpace cs) {
        Paint mCompassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCompassPaint.setStyle(Paint.Style.STROKE);
        mCompassPaint.setStrokeWidth(3);
        mCompassPaint.setColor(0xff444444);
        mCompassPaint.setTextSize(20);
        double width = Math.floor(150.0f / cs.getScale()) ;
        double height = Math.floor(160.0f / cs.getScale()) ;
        for (float i = 0.0f; i <= cs.getWidth(); i += width) {
            for (float j = 0.0f; j <= cs.getHeight(); j += height) {
                canvas.drawText(i + "," + j, cs.convertX(i), cs.convertY(j), mCompassPaint);
            }
        }
    }

    public void removeOnPOIClickListener() {
        mOnPOIClickListener = null;
    }

    public void setOnPOIClickListener(PwOnPOIClickListener listener) {
        mOnPOIClickListener = listener;
    }
}
