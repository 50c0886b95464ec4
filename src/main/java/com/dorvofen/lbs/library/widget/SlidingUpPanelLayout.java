/*
 * Lays out a main child and, over it, a full-height panel whose top sits at the slide offset times
 * the layout height, and moves that panel with a ViewDragHelper. A drag or a call to expandPane,
 * collapsePane or hidePane starts the helper, and computeScroll advances its settling each frame.
 * onViewPositionChanged turns every new top back into mSlideOffset, and once the helper is idle
 * onSettled names the state and tells the listener. Animations need one layout first; before it,
 * expandPane only stores the offset.
 */
package com.dorvofen.lbs.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content and, over it, a panel that slides up from the
 * bottom. The slide offset is the panel's top as a fraction of the layout height: 0 is fully
 * expanded, 1 is hidden below the bottom edge; the anchor point is an offset in between. Touches
 * that start on the drag view drag the panel.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int SHADOW_HEIGHT_DP = 8;

    private enum State { EXPANDED, ANCHORED, COLLAPSED }

    private final ViewDragHelper mDragHelper;
    private final int mShadowHeight;
    private PanelSlideListener mPanelSlideListener;
    private Drawable mShadowDrawable;
    private View mDragView;
    private View mSlideableView;
    private boolean mDrawBehind;
    /**
     * True until the first onLayout; while true there is no height to animate against, so
     * smoothSlideTo refuses.
     */
    private boolean mFirstLayout = true;
    /**
     * Set by expandPane before the first layout so that onLayout keeps the stored offset instead
     * of forcing 1.
     */
    private boolean mPreservedExpandedState;
    private float mAnchorPoint;
    /**
     * Starts at 1, panel hidden below the bottom edge; the drag callback keeps it in step with the
     * panel's top, and onLayout places the panel from it, so the position survives relayouts.
     */
    private float mSlideOffset = 1f;
    private State mState = State.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        this(context, null, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts to pixels with rounding: at density 2, 8 × 2 + 0.5 = 16.5, truncated to 16.
        mShadowHeight = (int) (SHADOW_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        // ViewGroups skip their own drawing by default; this lets the draw override that paints
        // the shadow run.
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setDrawBehind(boolean drawBehind) {
        mDrawBehind = drawBehind;
        // The main child's height depends on this flag, so a new layout is needed.
        requestLayout();
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    public void setAnchorPoint(float anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public float getAnchorPoint() {
        return mAnchorPoint;
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public View getDragView() {
        return mDragView;
    }

    public View getSlideableView() {
        return mSlideableView;
    }

    public ViewDragHelper getDragHelper() {
        return mDragHelper;
    }

    public boolean isFirstLayout() {
        return mFirstLayout;
    }

    public boolean isAnchored() {
        return mState == State.ANCHORED;
    }

    public void setPreservedExpandedState(boolean preservedExpandedState) {
        mPreservedExpandedState = preservedExpandedState;
    }

    /**
     * Slides the panel up to the given offset (before the first layout it is placed there).
     */
    public boolean expandPane(float slideOffset) {
        if (mFirstLayout) {
            mSlideOffset = slideOffset;
            mPreservedExpandedState = true;
            return true;
        }
        return smoothSlideTo(slideOffset, 0);
    }

    /**
     * Slides the panel down so that only its drag view shows.
     */
    public boolean collapsePane() {
        int height = getHeight();
        int dragHeight = mDragView == null ? 0 : mDragView.getHeight();
        // Example: height 1000 and a 100-high drag view give 0.9, a top of 900, so only the drag
        // view's strip shows; with no height yet the target is 1.
        return smoothSlideTo(height == 0 ? 1f : (height - dragHeight) / (float) height, 0);
    }

    public void hidePane() {
        smoothSlideTo(1f, 0);
    }

    public boolean smoothSlideTo(float slideOffset, int velocity) {
        if (mSlideableView == null || mFirstLayout) {
            return false;
        }
        int top = Math.round(slideOffset * getHeight());
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Each call moves the panel one step; reposting until the helper reports done drives the
        // whole settle, after which it goes idle and onSettled runs.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 1 is the panel and child 0 the main content, so the inflated children must come in
        // that order.
        mSlideableView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly the layout's size whatever the parent's spec mode, so the panel
        // is as tall as the layout and only its part above the bottom edge shows.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFirstLayout && !mPreservedExpandedState) {
            mSlideOffset = 1f;
        }
        int width = r - l;
        int height = b - t;
        int panelTop = Math.round(mSlideOffset * height);
        View main = getChildAt(0);
        if (main != null) {
            // Without draw-behind the main child ends at the panel's top, so none of it is
            // covered; with it, the main child fills the layout under the panel.
            main.layout(0, 0, width, mDrawBehind ? height : panelTop);
        }
        if (mSlideableView != null) {
            mSlideableView.layout(0, panelTop, width, panelTop + height);
        }
        mFirstLayout = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShadowDrawable != null && mSlideableView != null) {
            int top = mSlideableView.getTop();
            // The shadow sits in a strip just above the panel's top and is drawn after the
            // children, so it overlays the main content.
            mShadowDrawable.setBounds(0, top - mShadowHeight, getWidth(), top);
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only gestures starting on the drag view, or anywhere on the panel when none is set, can
        // become drags; the rest reach the children.
        return isTouchOnDragView(ev) && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDragHelper.processTouchEvent(ev);
        // Claiming every event keeps the rest of the gesture coming here after an intercept.
        return true;
    }

    private boolean isTouchOnDragView(MotionEvent ev) {
        View view = mDragView != null ? mDragView : mSlideableView;
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // Compared in screen coordinates because the drag view may sit deep inside the panel,
        // where its own left and top are relative to another parent.
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    private void onSettled() {
        State state;
        if (mSlideOffset <= 0f) {
            state = State.EXPANDED;
        } else if (Math.abs(mSlideOffset - mAnchorPoint) < 0.01f) {
            state = State.ANCHORED;
        } else {
            state = State.COLLAPSED;
        }
        mState = state;
        if (mPanelSlideListener != null) {
            if (state == State.EXPANDED) {
                mPanelSlideListener.onPanelExpanded(mSlideableView);
            } else if (state == State.ANCHORED) {
                mPanelSlideListener.onPanelAnchored(mSlideableView);
            } else {
                mPanelSlideListener.onPanelCollapsed(mSlideableView);
            }
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSlideableView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper accept vertical drags and size its settle time.
            return getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Example: a top of 300 in a 1000-high layout gives 0.3.
            mSlideOffset = getHeight() == 0 ? 1f : top / (float) getHeight();
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Release picks the nearest stop by midpoints and ignores velocity: with anchor 0.6,
            // below 0.3 expands, below 0.8 anchors, otherwise collapses.
            if (mSlideOffset < mAnchorPoint / 2f) {
                smoothSlideTo(0f, 0);
            } else if (mSlideOffset < (mAnchorPoint + 1f) / 2f) {
                smoothSlideTo(mAnchorPoint, 0);
            } else {
                collapsePane();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Idle comes after a release settles or an animated slide ends, so the state and
                // listener are updated once per stop.
                onSettled();
            }
        }
    }

    /**
     * onPanelSlide is called on every position change; the other three once per stop, from
     * onSettled.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * A listener that does nothing, to override in part.
     */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }
    }
}
