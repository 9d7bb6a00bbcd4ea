package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.Slider;

/**
 * Slider that repairs an out-of-range state before drawing instead of drawing it.
 */
public class SafeSlider extends Slider {

    public SafeSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // returns true if the slider is ready to draw
    private boolean clampToRange() {
        final float min = getValueFrom();
        final float max = getValueTo();

        // The two ends are swapped, as the base slider needs valueTo above valueFrom, and this
        // frame is skipped; the check runs again on the next draw.
        if (max < min) {
            setValueFrom(max);
            setValueTo(min);
            return false;
        }

        // Clamps the value into the range, e.g. 12 with a range of 0..10 becomes 10, and that
        // frame is skipped too.
        final float clamped = Math.max(Math.min(getValue(), getValueTo()), getValueFrom());
        if (clamped != getValue()) {
            setValue(clamped);
            return false;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clampToRange()) {
            super.onDraw(canvas);
        }
    }
}
