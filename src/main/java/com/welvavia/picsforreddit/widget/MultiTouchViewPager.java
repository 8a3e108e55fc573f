/*
 * Wraps both of ViewPager's touch entry points in a catch for IllegalArgumentException and reports
 * the event as unhandled, so a bad pointer index drops that event instead of crashing the app.
 */
package com.welvavia.picsforreddit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the "pointerIndex out of range" errors that multi-touch gestures on
 * its pages can raise.
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // With false returned, the pager treats the event as not consumed.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // With false returned, the pager does not intercept, and the child page keeps
            // receiving the event.
            return false;
        }
    }
}
