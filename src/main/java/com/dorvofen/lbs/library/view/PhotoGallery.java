/*
 * A ViewPager whose swiping one flag (on at start) can turn off: while it is off, both touch hooks
 * answer false, so the pager neither takes touches from its pages nor consumes any.
 */
package com.dorvofen.lbs.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, e.g. while all pages fit on the screen.
 */
public class PhotoGallery extends ViewPager {

    private boolean mPagingEnabled = true;

    public PhotoGallery(Context context) {
        super(context);
    }

    public PhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is tested first, so while it is off the pager's drag tracking never sees the
        // event.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
