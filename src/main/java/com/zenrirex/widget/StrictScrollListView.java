/*
 * A ListView that takes a touch away from its children only during a scroll that moves more
 * vertically than horizontally, leaving other movements to the children.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class StrictScrollListView extends ListView {

    private GestureDetector gestureDetector;

    public StrictScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public StrictScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new ScrollDirectionListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The list's own intercept runs on every event, but its answer is used only for events the
        // detector reports as vertical scrolls. For example, distanceX 10 and distanceY 4 give
        // false, so the child keeps the touch.
        boolean result = super.onInterceptTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev)) {
            return result;
        } else {
            return false;
        }
    }

    private class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isVertical = false;
            try {
                isVertical = Math.abs(distanceY) > Math.abs(distanceX);
            } catch (Exception e) {
            }
            return isVertical;
        }
    }
}
