/*
 * A ViewPager whose page swiping can be switched on and off; swiping starts off.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//this is a controlled swipable VP

public class SwipeViewPager extends ViewPager {

    private boolean enableSwipe = false;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enableSwipe) {
            return super.onTouchEvent(event);
        }

        // With swiping off, the pager neither consumes nor intercepts touches, so its child views
        // still receive them.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enableSwipe) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setEnableSwipe(boolean _enableSwipe) {
        this.enableSwipe = _enableSwipe;
    }
}
