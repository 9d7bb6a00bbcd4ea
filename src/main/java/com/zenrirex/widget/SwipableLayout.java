/*
 * Scrolls between three side-by-side panes and snaps to the nearest one when a touch ends. The
 * first measure pass checks the child structure, widens the center pane to the visible width,
 * scrolls to it and only then turns drawing on. A touch down records which edge pane is nearest,
 * onScrollChanged uses that to stop the swipe at the center, and up or cancel posts a smooth snap.
 * Once this view takes a gesture, it asks its ancestors not to intercept.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A Horizontal Scroll View holding one horizontal LinearLayout with three children:
 * a start view, a center view sized to the width of this layout, and an end view.
 * When a touch ends, the layout snaps to whichever of the three is nearest.
 */
public class SwipableLayout extends HorizontalScrollView {

    private LinearLayout contentLayout;
    /**
     * Set while measured is false; updateNearEdges and onScrollChanged read these directly, so a
     * measure pass must have run first.
     */
    private View startView;
    private View centerView;
    private View endView;
    /**
     * False makes the next onMeasure re-read the children and resize the center pane; reset on a
     * changed layout or a size change.
     */
    private boolean measured;

    /**
     * nearStart and nearEnd come from the touch down; drawEnabled stays false until the first
     * sizing has scrolled to the center.
     */
    private boolean nearStart, nearEnd, snappedToCenter, snappedToStart, snappedToEnd, drawEnabled;
    /**
     * False by default, so a swipe that starts near an edge pane cannot pass the center pane.
     */
    private boolean canScrollThrough;

    private Handler handler;
    private OnInterceptTouchEventListener interceptListener;

    public interface OnInterceptTouchEventListener {
        /** Told of each touch event this layout sees before its children. */
        void onInterceptTouchEvent(SwipableLayout layout, MotionEvent ev);
    }

    public SwipableLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipableLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
        // The layout starts on the center pane, matching the scroll that onMeasure sets.
        snappedToCenter = true;
        measured = false;
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    private void snapToNearest() {
        if (startView != null && endView != null && centerView != null) {
            int scrollX = getScrollX();
            int startX = startView.getLeft();
            // Scroll that lines the end pane's right edge up with this view's right edge. Example:
            // panes 200, 1080 and 300 wide in a 1080 view: end left is 1280, endX = 1280 - (1080 -
            // 300) = 500.
            int endX = endView.getLeft() - (getWidth() - endView.getWidth());
            int centerX = centerView.getLeft();
            int startDistance = Math.abs(startX - scrollX);
            int endDistance = Math.abs(endX - scrollX);
            int centerDistance = Math.abs(centerX - scrollX);
            // Ties go to the center because both tests are strict. With the widths above, scrollX
            // 420 gives distances 420, 80 and 220, so it snaps to the end at 500; scrollX 100 ties
            // start and center and snaps to center.
            if (startDistance < endDistance && startDistance < centerDistance) {
                snappedToCenter = false;
                snappedToStart = true;
                snappedToEnd = false;
                smoothScrollTo(startX, getScrollY());
            } else if (endDistance < startDistance && endDistance < centerDistance) {
                snappedToCenter = false;
                snappedToStart = false;
                snappedToEnd = true;
                smoothScrollTo(endX, getScrollY());
            } else {
                snappedToCenter = true;
                snappedToStart = false;
                snappedToEnd = false;
                smoothScrollTo(centerX, getScrollY());
            }
        }
    }

    private void disallowParentIntercept(final boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void scheduleSnap() {
        // Drops any pending snap, so repeated up or cancel events leave one queued snap, which
        // runs after super.onTouchEvent has handled that event.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                snapToNearest();
            }
        });
    }

    /**
     * Uses the same distances as snapToNearest; at most one flag is set, and both stay false when
     * the center is nearest or on a tie.
     */
    private void updateNearEdges() {
        int scrollX = getScrollX();
        int startX = startView.getLeft();
        int endX = endView.getLeft() - (getWidth() - endView.getWidth());
        int centerX = centerView.getLeft();
        int startDistance = Math.abs(startX - scrollX);
        int endDistance = Math.abs(endX - scrollX);
        int centerDistance = Math.abs(centerX - scrollX);
        nearEnd = false;
        nearStart = false;
        if (startDistance < endDistance && startDistance < centerDistance) {
            nearStart = true;
        } else if (endDistance < startDistance && endDistance < centerDistance) {
            nearEnd = true;
        }
    }

    private void throwInvalidLayout() {
        throw new IllegalStateException("SwipableViewHolder must have one horizontal linear layout child, with three children");
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (drawEnabled) {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (interceptListener != null) {
            interceptListener.onInterceptTouchEvent(this, ev);
        }
        // Records where the swipe began, before any scroll, so onScrollChanged knows which side to
        // stop on.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            updateNearEdges();
        }
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (intercepted) {
            disallowParentIntercept(true);
        }
        return intercepted;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (changed) {
            measured = false;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs once per size; when width is not yet positive it returns with measured still false
        // and retries on the next pass.
        if (!measured) {
            if (getChildCount() != 1) {
                throwInvalidLayout();
            }
            View child = getChildAt(0);
            if (!(child instanceof LinearLayout)) {
                throwInvalidLayout();
            }
            contentLayout = (LinearLayout) child;
            if (contentLayout.getChildCount() != 3) {
                throwInvalidLayout();
            }
            startView = contentLayout.getChildAt(0);
            centerView = contentLayout.getChildAt(1);
            endView = contentLayout.getChildAt(2);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int centerHeight = centerView.getMeasuredHeight();
            if (width <= 0) {
                return;
            }
            // the center view fills the visible width
            centerView.setLayoutParams(new LinearLayout.LayoutParams(width, centerHeight));
            // Set before the nested measure call below, which re-enters onMeasure and would
            // otherwise repeat this block.
            measured = true;
            requestLayout();
            invalidate();
            // Remeasures at the exact size at once, so this pass already uses the widened center
            // pane.
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            scrollTo(centerView.getLeft(), getScrollY());
            snappedToCenter = true;
            snappedToStart = false;
            snappedToEnd = false;
            post(new Runnable() {
                @Override
                public void run() {
                    // Repeats the scroll after the current pass has laid out the children, since
                    // the center's left edge is only final then.
                    scrollTo(centerView.getLeft(), getScrollY());
                    drawEnabled = true;
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int centerX = centerView.getLeft();
        // a swipe that began near an edge stops at the center view
        if (!canScrollThrough && (nearStart ? l >= centerX : nearEnd && l <= centerX)) {
            // Example: starting near the start pane with centerX 200, a scroll to 230 is pulled
            // back to 200. The resulting onScrollChanged then has l equal to centerX, so it
            // scrolls to the same spot and the loop stops.
            scrollTo(centerX, 0);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width means the center pane must be resized on the next measure.
        measured = false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Only the snap is queued here; it runs after super has finished handling this
                // event.
                scheduleSnap();
            }
        } else {
            // Also done in onInterceptTouchEvent, because a down may reach this view either way.
            updateNearEdges();
        }
        boolean handled = super.onTouchEvent(ev);
        if (handled) {
            disallowParentIntercept(true);
        }
        return handled;
    }

    /**
     * True lets a swipe from one edge pane move past the center to the other edge pane.
     */
    public void setCanScrollThrough(final boolean canScrollThrough) {
        this.canScrollThrough = canScrollThrough;
    }

    public void setOnInterceptTouchEventListener(final OnInterceptTouchEventListener listener) {
        interceptListener = listener;
    }
}
