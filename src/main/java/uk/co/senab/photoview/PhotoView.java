/*
 * Lets an ImageView hand zoom, pan and taps to an attacher that registers itself through
 * setAttacher. Every call that needs zoom state forwards to that attacher and falls back to plain
 * behaviour while none is set: a scale of 1, image changes without refitting, and listener setters
 * that do nothing.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView zoomed and panned by the {@link PhotoViewAttacher} made for it. Until one is made
 * the image is shown unzoomed.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by a new attacher; it replaces the one before. */
    void setAttacher(PhotoViewAttacher attacher) {
        mAttacher = attacher;
    }

    /**
     * @return The current zoom relative to the image fitted in the view (1 when unzoomed).
     */
    public float getScale() {
        return mAttacher == null ? 1f : mAttacher.getScale();
    }

    /**
     * @return The zoom of a whole zoom level.
     */
    public float getScale(int zoomLevel) {
        // Static, so it works without an attacher; levels outside the range are clamped first, so
        // 7 gives the top level's zoom.
        return PhotoViewAttacher.getScaleForZoomLevel(zoomLevel);
    }

    /** Shows a new image, fitted and unzoomed. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, true);
    }

    /**
     * @param reset false swaps the image and keeps the current zoom and pan.
     */
    public void setImageDrawable(Drawable drawable, boolean reset) {
        super.setImageDrawable(drawable);
        // Also guards calls from ImageView's own constructor, which may set a drawable before any
        // attacher exists.
        if (mAttacher != null) {
            mAttacher.update(reset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAttacher != null) {
            // A new size refits the image but keeps the user's zoom and pan.
            mAttacher.update(false);
        }
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        // Without an attacher the listener is dropped, so listeners must be set after the attacher
        // is made.
        if (mAttacher != null) {
            mAttacher.setOnMatrixChangeListener(listener);
        }
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        if (mAttacher != null) {
            mAttacher.setOnPhotoTapListener(listener);
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        if (mAttacher != null) {
            mAttacher.setOnViewTapListener(listener);
        }
    }
}
