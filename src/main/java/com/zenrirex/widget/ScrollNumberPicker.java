package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import java.text.DecimalFormat;

public class ScrollNumberPicker extends FrameLayout {

    /**
     * Ease-out cubic: f(t) = (t - 1)^3 + 1, so f(0) = 0, f(0.5) = 0.875 and f(1) = 1.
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
    private int offset;
    private ListView listView;
    private Scroller scroller;
    private DecimalFormat decimalFormat;
    private Float lockedTextSize;

    /**
     * Each run moves the list to the scroller's current position and reposts itself until the
     * scroller finishes.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            // Row offset stays selected, and the scroller's Y is its pixel distance from the top.
            listView.setSelectionFromTop(offset, scroller.getCurrY());
            if (!scroller.isFinished()) {
                listView.post(this);
            }
        }
    };

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pattern "0" formats whole numbers with no decimals and no grouping.
        decimalFormat = new DecimalFormat("0");
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        decimalFormat = new DecimalFormat("0");
    }

    /**
     * Row index plus the minimum, e.g. min 5 and offset 3 give 8.
     */
    public int getCurrentNumber() {
        return this.minNumber + this.offset;
    }

    public void setCurrentNumber(final int number) {
        if (getCurrentNumber() != number) {
            // Row index counted from minNumber, e.g. number 8 with min 5 is row 3.
            final int position = number - minNumber;
            offset = position;
            listView.setSelectionFromTop(position, 0);
            // The selection is applied again after the post, so it also holds after any pending
            // layout.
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
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, touches reaching this view are consumed without effect.
        return locked ? true : super.onTouchEvent(ev);
    }

    public void setMaxNumber(int number) {
        if (this.maxNumber != number) {
            Math.min(getCurrentNumber(), number);
            this.maxNumber = number;
            this.offset = -1;
            throw null;
        }
    }

    public void setMinNumber(int number) {
        if (this.minNumber != number) {
            Math.max(getCurrentNumber(), number);
            this.minNumber = number;
            this.offset = -1;
            throw null;
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // A background drawable can bring its own padding, so it is reset to zero after setting
        // the background.
        setPadding(0, 0, 0, 0);
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setDecimalFormat(DecimalFormat format) {
        decimalFormat = format;
    }

    public void setLockedTextSize(float textSize) {
        lockedTextSize = textSize;
        listView.invalidateViews();
    }

    public interface OnNumberChangedListener {
    }
}
