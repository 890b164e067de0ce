/*
 * A ViewPager whose swipe paging can be switched off at runtime. While the flag is false, both
 * touch callbacks return false, so the pager neither intercepts nor consumes gestures.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    // When false, the pager ignores touches, so swipe paging is disabled
    private boolean scanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while disabled the superclass is not called at all and the
        // event never reaches ViewPager's drag handling.
        return scanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scanScroll && super.onTouchEvent(event);
    }

    /**
     * Can be toggled at any time and takes effect from the next touch event.
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }
}
