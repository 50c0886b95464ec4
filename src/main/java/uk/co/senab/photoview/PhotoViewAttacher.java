/*
 * Keeps three matrices: a base matrix that fits the drawable into the view's padded area, a
 * supplementary matrix holding the user's zoom and pan, and their product, which the view draws.
 * Gestures and the public zoom and centre calls only post changes to the supplementary matrix,
 * then call apply, which rebuilds the draw matrix, shifts both back inside the view's bounds,
 * installs the result, tells the matrix listener and recomputes the zoom level. update must run
 * whenever the drawable or view size changes, since only it builds the base matrix; after cleanup,
 * apply and touches do nothing.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Zooms and pans an ImageView through its image matrix: pinch (and double-tap-drag) zooms around
 * the fingers, a drag pans, a double tap goes one zoom level up (from the highest back to the
 * lowest). Zoom level n shows the image at 2^(n-1) times its fitted size; each change of the whole
 * level is reported to the {@link OnStateChangeListener}. Touches are never consumed here, so the
 * view's own onTouchEvent sees them too.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final int MIN_ZOOM_LEVEL = 1;
    /**
     * Levels 1 to 4 map to zooms 1, 2, 4 and 8 through getScaleForZoomLevel.
     */
    private static final int MAX_ZOOM_LEVEL = 4;

    public interface OnMatrixChangedListener {
        /**
         * @param rect Left and top of the image on screen; width and height of the image at zoom 1.
         */
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the image's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;

    /**
     * Mean pointer position at the previous touch event; each pan step is the move from here.
     */
    private float mLastX, mLastY;
    private boolean mDragging;
    private boolean mIgnoreBounds;
    /**
     * Derived from the scale in apply, so it follows pinches as well as double taps.
     */
    private int mZoomLevel = MIN_ZOOM_LEVEL;

    private OnStateChangeListener mStateListener;
    private OnMatrixChangedListener mMatrixListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        Context context = imageView.getContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so it multiplies the
                // current scale; zoomTo clamps, so pinching stops at zooms 1 and 8.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The step is taken from mZoomLevel, so after a pinch to zoom 3 (level 2) a double
                // tap goes to level 3, zoom 4.
                int level = mZoomLevel < MAX_ZOOM_LEVEL ? mZoomLevel + 1 : MIN_ZOOM_LEVEL;
                zoomTo(getScaleForZoomLevel(level), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                RectF rect = getDisplayRect();
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Example: an image shown from x 100 to 500 and tapped at x 300 reports 0.5.
                    mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setAttacher(this);
        }
        // Fits at once; a view not yet measured keeps an identity base matrix until update runs
        // again.
        update(true);
    }

    public static int getMinZoomLevel() {
        return MIN_ZOOM_LEVEL;
    }

    public static int getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    static float getScaleForZoomLevel(int zoomLevel) {
        int level = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
        // Level 3 gives 2^2 = 4; level 0 is clamped to 1 and gives 1.
        return (float) Math.pow(2, level - MIN_ZOOM_LEVEL);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the supplementary matrix is read, so 1 means fitted; x and y scales stay equal
        // because every postScale here uses one factor for both.
        return mValues[Matrix.MSCALE_X];
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateListener = listener;
    }

    /** The listener is told the current rect at once. */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
        reportMatrix();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * @param ignoreBounds true lets the image be panned anywhere; false keeps it covering the view
     *         (or centred where it is smaller than the view).
     */
    public void setIgnoreBounds(boolean ignoreBounds) {
        mIgnoreBounds = ignoreBounds;
        apply();
    }

    /**
     * Zooms to scale around view point (x, y), then moves that point to (centerX, centerY).
     */
    public void centerImage(float x, float y, float scale, float centerX, float centerY) {
        float current = getScale();
        float target = clampScale(scale);
        if (target == current && Math.abs(centerX - x) < 0.5f && Math.abs(centerY - y) < 0.5f) {
            return;
        }
        // Example: current 2 and scale 4 post a factor of 2 around (x, y); apply may then shift
        // the image back inside the bounds, so (x, y) can end short of the centre.
        mSuppMatrix.postScale(target / current, target / current, x, y);
        mSuppMatrix.postTranslate(centerX - x, centerY - y);
        apply();
    }

    /** Moves the image's centre to view point (x, y), keeping the zoom. */
    public void centerImage(float x, float y) {
        RectF rect = getDisplayRect();
        if (rect != null) {
            mSuppMatrix.postTranslate(x - rect.centerX(), y - rect.centerY());
            apply();
        }
    }

    public void cleanup() {
        if (mImageView != null) {
            mImageView.setOnTouchListener(null);
            if (mImageView instanceof PhotoView) {
                ((PhotoView) mImageView).setAttacher(null);
            }
        }
        mImageView = null;
        mStateListener = null;
        mMatrixListener = null;
        mPhotoTapListener = null;
        mViewTapListener = null;
    }

    /**
     * Fits the image into the view again (its drawable or size changed); reset also drops zoom
     * and pan.
     */
    void update(boolean reset) {
        if (reset) {
            // Reset comes before the null check, so the zoom is dropped even without a view.
            mSuppMatrix.reset();
        }
        if (mImageView == null) {
            return;
        }
        Drawable drawable = mImageView.getDrawable();
        mBaseMatrix.reset();
        if (drawable != null && viewWidth() > 0 && viewHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth(), viewHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mImageView == null || mImageView.getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        // The drag follows the mean of the pointers that stay down.
        int action = event.getActionMasked();
        // On a pointer-up the lifting pointer is left out and mLastX/Y take the new mean without
        // panning, so the image does not jump: fingers at x 100 and 300 give 200, then 100 once
        // the second lifts.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = count == 0 ? mLastX : sumX / count;
        float y = count == 0 ? mLastY : sumY / count;

        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture must cross the touch slop again before it pans.
            mDragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress()) {
            float dx = x - mLastX;
            float dy = y - mLastY;
            if (!mDragging) {
                mDragging = Math.hypot(dx, dy) >= mTouchSlop;
            }
            if (!mDragging) {
                // Returning here skips the update of mLastX/Y, so the slop is measured from where
                // the finger went down, not per event: with a slop of 16, moves of 10 and then 10
                // more along x start the drag at 20.
                return false;
            }
            mSuppMatrix.postTranslate(dx, dy);
            apply();
        }
        mLastX = x;
        mLastY = y;
        return false;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Example: at scale 4 a requested 10 is clamped to 8, giving a factor of 2 around the
        // focus.
        float factor = clampScale(scale) / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private static float clampScale(float scale) {
        return Math.max(getScaleForZoomLevel(MIN_ZOOM_LEVEL), Math.min(getScaleForZoomLevel(MAX_ZOOM_LEVEL), scale));
    }

    private int viewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /** The image's bounds on screen, or null without an image or before the view has a size. */
    private RectF getDisplayRect() {
        Drawable drawable = mImageView == null ? null : mImageView.getDrawable();
        if (drawable == null || viewWidth() <= 0 || viewHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    private void apply() {
        if (mImageView == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (!mIgnoreBounds && rect != null) {
            float dx = boundsOffset(rect.left, rect.right, viewWidth());
            float dy = boundsOffset(rect.top, rect.bottom, viewHeight());
            // The correction goes into both matrices: the supplementary one so it persists, the
            // draw one so this frame already shows it.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(mDrawMatrix);
        reportMatrix();

        // Example: scale 4 gives log2 = 2, floor 2, level 3; scale 3.9 gives 1.96, level 2. The
        // added 0.001 stops an exact power of two that the logs compute just under its value from
        // dropping a level.
        int level = MIN_ZOOM_LEVEL + (int) Math.floor(Math.log(getScale()) / Math.log(2) + 0.001);
        level = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, level));
        if (level != mZoomLevel) {
            int oldLevel = mZoomLevel;
            mZoomLevel = level;
            if (mStateListener != null) {
                // Fires only when the whole level changes, with the old level first.
                mStateListener.onZoomLevelChange(oldLevel, level);
            }
        }
    }

    /** The shift that centres a side smaller than the view, or closes a gap at one edge. */
    private static float boundsOffset(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            // Example, view 1000: an image from 100 to 700 is 600 wide and moves by 200 - 100 =
            // 100 to sit centred; a 1200-wide one starting at 50 moves by -50, and one ending at
            // 900 by +100.
            return (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void reportMatrix() {
        RectF rect = getDisplayRect();
        if (mMatrixListener != null && rect != null) {
            float scale = getScale();
            // Width and height are divided by the zoom to give the fitted size, so 800 wide at
            // scale 2 reports 400, while left and top stay on screen.
            rect.right = rect.left + rect.width() / scale;
            rect.bottom = rect.top + rect.height() / scale;
            mMatrixListener.onMatrixChanged(rect);
        }
    }
}
