/*
 * Lets a pager take over a gesture only when the scroll is more horizontal than vertical, and
 * ignores touches while on the first item with no children.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class StrictScrollViewPager extends SafeViewPager {

    private GestureDetector gestureDetector;

    public StrictScrollViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new HorizontalScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        // Super sees every event so its drag tracking stays current, but its result counts only
        // when the detector reports a scroll; down events never intercept.
        boolean superResult = super.onInterceptTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) ? superResult : false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private class HorizontalScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            try {
                // Example: distanceX 12 and distanceY 5 gives true; 5 and 12 gives false, so
                // vertical scrolls stay with the children.
                return Math.abs(distanceX) > Math.abs(distanceY);
            } catch (Exception e) { }
            return false;
        }
    }
}
