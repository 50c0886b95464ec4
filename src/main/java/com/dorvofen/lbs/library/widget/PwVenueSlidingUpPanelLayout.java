/*
 * Extends a sliding-up panel so that a touch landing on a touchable child inside the drag view (or
 * the slideable view when there is no drag view) goes to that child instead of starting a panel
 * drag. It also collapses the panel to an offset worked out from the screen height. The
 * constructor computes collapsedSlideOffset once. collapsePane() and hidePane() both end in
 * collapsePane(int, float), which either succeeds at once on first layout or animates through
 * smoothSlideTo.
 */
package com.dorvofen.lbs.library.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class PwVenueSlidingUpPanelLayout extends SlidingUpPanelLayout {
    private static final String TAG = PwVenueSlidingUpPanelLayout.class.getSimpleName();

    private static final int DEFAULT_PANEL_HEIGHT = 70;
    private static final float HIDDEN_COLLAPSIBLE_OFFSET = 1.0f;
    private float collapsedSlideOffset;

    public PwVenueSlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public PwVenueSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwVenueSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The offset is the share of the screen height left after subtracting a strip of
        // DEFAULT_PANEL_HEIGHT dp. For example, with heightPixels 1920 and density 3: (1920 - (210
        // + 0.5)) / 1920 ≈ 0.890.
        collapsedSlideOffset = (metrics.heightPixels - ((DEFAULT_PANEL_HEIGHT * metrics.density) + 0.5f)) / metrics.heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled;
        // The drag helper is cancelled before returning false, so the event reaches the child and
        // no panel drag carries on from it.
        if (shouldChildHandleTouchEvent(ev)) {
            getDragHelper().cancel();
            handled = false;
        } else {
            handled = super.onInterceptTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Compares the raw screen coordinates of the event with the global visible rectangles of the
     * container's touchables. The loop does not stop early, and any one match makes the result
     * true. A null container gives false.
     */
    private boolean shouldChildHandleTouchEvent(MotionEvent ev) {
        View containingView = null;
        if (getDragView() != null) {
            containingView = getDragView();
        } else {
            containingView = getSlideableView();
        }

        if (containingView != null) {
            boolean result = false;
            Rect containingViewRect = new Rect();
            containingView.getGlobalVisibleRect(containingViewRect);
            View[] touchableViews = containingView.getTouchables().toArray(new View[0]);
            for (View child : touchableViews) {
                Rect childRect = new Rect();
                child.getGlobalVisibleRect(childRect);
                // A touchable whose visible area is not fully inside the container's visible area
                // is ignored, even if the touch falls on it.
                if (containingViewRect.contains(childRect)) {
                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    if (childRect.contains(x,y)) {
                        result = true;
                    }
                }
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public boolean collapsePane() {
        return collapsePane(collapsedSlideOffset);
    }

    @Override
    public void hidePane() {
        // Uses the fixed offset 1.0 rather than collapsedSlideOffset.
        collapsePane(HIDDEN_COLLAPSIBLE_OFFSET);
    }

    private boolean collapsePane(float slideOffset) {
        return collapsePane(0, slideOffset);
    }

    /**
     * On first layout this reports success without animating. Otherwise the result is whatever
     * smoothSlideTo returns, and the preserved expanded state is cleared only when the call
     * succeeds.
     */
    private boolean collapsePane(int initialVelocity, float slideOffset) {
        if (isFirstLayout() || smoothSlideTo(slideOffset, initialVelocity)) {
            setPreservedExpandedState(false);
            return true;
        } else {
            return false;
        }
    }
}
