/*
 * A scrolling picker for whole numbers from minNumber to maxNumber, built on a ListView. Each
 * number has one row as tall as the picker, so one number shows at a time. The selection is kept
 * in offset, the row index, and the current number is minNumber + offset. When a drag or fling
 * comes to rest, snapToNearestRow animates a row to the top with a Scroller-driven runnable.
 * setCurrentNumber jumps without animation and without calling the listener.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ScrollNumberPicker extends FrameLayout {

    /**
     * Cubic ease-out, (t-1)^3 + 1: the motion is fast at first and flat at the end, with 0.875 of
     * the distance covered at half time.
     */
    private static final Interpolator DECELERATE_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t + 1.0f;
        }
    };

    private boolean locked;
    private int maxNumber;
    private int minNumber;
    /**
     * Index of the selected row; it is set to -1 briefly while the range changes.
     */
    private int offset;
    private ListView listView;
    private Scroller scroller;
    private DecimalFormat decimalFormat;
    private Float lockedTextSize;
    private NumberAdapter adapter;
    private OnNumberChangedListener numberChangedListener;

    /**
     * Each run moves the selected row to the scroller's current y and reposts itself on the list
     * until the animation ends.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            listView.setSelectionFromTop(offset, scroller.getCurrY());
            if (!scroller.isFinished()) {
                listView.post(this);
            }
        }
    };

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        decimalFormat = new DecimalFormat("0");
        init();
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        decimalFormat = new DecimalFormat("0");
        init();
    }

    private void init() {
        scroller = new Scroller(getContext(), DECELERATE_INTERPOLATOR);
        adapter = new NumberAdapter();
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snaps only once movement has stopped and rows exist, because the snap reads the
                // first child.
                if (scrollState == SCROLL_STATE_IDLE && listView.getChildCount() > 0) {
                    snapToNearestRow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Settles the list on the row that shows most, scrolling it to the top, and reports a new
     * number.
     */
    private void snapToNearestRow() {
        final View first = listView.getChildAt(0);
        int row = listView.getFirstVisiblePosition();
        int top = first.getTop();
        // Example with 100px rows: if row 7 sits at top -60, it is more than half gone, so row 8
        // is chosen and top becomes 40. At top -30, row 7 stays. The snap never moves past the
        // last row.
        if (-top > first.getHeight() / 2 && row + 1 < adapter.getCount()) {
            row++;
            top += first.getHeight();
        }
        final int previous = getCurrentNumber();
        offset = row;
        // Animates y from top to 0, for example from 40 or from -30, leaving the row flush with
        // the list's top.
        scroller.startScroll(0, top, 0, -top);
        listView.post(scrollRunnable);
        // previous was read before offset changed, so the callback fires only when the number
        // really changes.
        if (numberChangedListener != null && getCurrentNumber() != previous) {
            numberChangedListener.onNumberChanged(this, getCurrentNumber());
        }
    }

    public int getCurrentNumber() {
        return this.minNumber + this.offset;
    }

    /**
     * Neither checks the range nor calls the listener; number - minNumber is used directly as the
     * row index.
     */
    public void setCurrentNumber(final int number) {
        if (getCurrentNumber() != number) {
            final int position = number - minNumber;
            offset = position;
            listView.setSelectionFromTop(position, 0);
            // Applies the same selection again on a later turn of the list's message queue, such
            // as after the data change in setMaxNumber or setMinNumber.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(position, 0);
                }
            });
        }
    }

    public ListView getListView() {
        return this.listView;
    }

    public int getMaxNumber() {
        return this.maxNumber;
    }

    public int getMinNumber() {
        return this.minNumber;
    }

    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        numberChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, every touch is consumed here, so nothing moves.
        return locked ? true : super.onTouchEvent(ev);
    }

    public void setMaxNumber(int number) {
        if (this.maxNumber != number) {
            // Keeps the number within the new upper bound: with 0..10 showing 7, setMaxNumber(5)
            // selects 5. With offset at -1, getCurrentNumber gives minNumber - 1, so
            // setCurrentNumber applies any current value of at least minNumber.
            final int current = Math.min(getCurrentNumber(), number);
            this.maxNumber = number;
            this.offset = -1;
            adapter.notifyDataSetChanged();
            setCurrentNumber(current);
        }
    }

    public void setMinNumber(int number) {
        if (this.minNumber != number) {
            // Raises the number to the new lower bound if needed. current is at least the new
            // minNumber while getCurrentNumber gives minNumber - 1, so setCurrentNumber always
            // applies it and recomputes the row index for the new minimum.
            final int current = Math.max(getCurrentNumber(), number);
            this.minNumber = number;
            this.offset = -1;
            adapter.notifyDataSetChanged();
            setCurrentNumber(current);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Clears any padding the background drawable brings, so the list fills the whole picker.
        setPadding(0, 0, 0, 0);
    }

    public void setLocked(boolean value) {
        this.locked = value;
        // A disabled list leaves the touches to onTouchEvent, which consumes them while locked.
        listView.setEnabled(!value);
    }

    public void setDecimalFormat(DecimalFormat format) {
        // Used as rows are next bound; rows already shown keep their text until then.
        decimalFormat = format;
    }

    public void setLockedTextSize(float textSize) {
        lockedTextSize = textSize;
        // Rebinds the shown rows so the new size takes effect at once.
        listView.invalidateViews();
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(ScrollNumberPicker picker, int number);
    }

    /**
     * One row per number from minNumber to maxNumber, each as tall as the picker.
     */
    private class NumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives 0 rows when maxNumber is below minNumber, instead of a negative count.
            return Math.max(maxNumber - minNumber + 1, 0);
        }

        @Override
        public Object getItem(int position) {
            return minNumber + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    parent.getHeight() > 0 ? parent.getHeight() : LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER);
            // Once set, this size is used for every row, whether the picker is locked or not.
            if (lockedTextSize != null) {
                row.setTextSize(lockedTextSize);
            }
            row.setText(decimalFormat.format(minNumber + position));
            return row;
        }
    }
}
