/*
 * A material card that a tap toggles. performClick flips the checked state before the usual click
 * handling. The constructor installs the card's own checked-change listener once, and that
 * listener forwards each change to the widget listener. Callers register through
 * setOnCheckedChangeWidgetListener.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

/**
 * Checkable card that a tap toggles. The widget listener hears every real change of state, from a
 * tap or from setChecked.
 */
public class ToggleCard extends MaterialCardView {

    private ToggleCardCheckListener widgetListener;

    public ToggleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckable(true);
        setClickable(true);
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialCardView card, boolean isChecked) {
                if (widgetListener != null) {
                    widgetListener.onCardChecked(ToggleCard.this, isChecked);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        // The state is toggled before super.performClick, so a click listener already sees the new
        // state.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeWidgetListener(@Nullable ToggleCardCheckListener listener) {
        widgetListener = listener;
    }

    public interface ToggleCardCheckListener {
        void onCardChecked(ToggleCard childView, boolean selected);
    }
}
