/*
 * Makes a tap anywhere on this row act on one chosen child. An EditText, or the EditText inside a
 * TextInputLayout, gets focus and the soft keyboard, and any other child is clicked. The child
 * comes from the focusId attribute, from setFocusChild, or from a search in onFinishInflate. The
 * handler installed at construction reads it on every tap and then calls the listener given to
 * setOnClickListener.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrirex.rblibv2.rbform.R;

public class PassFocusLinearLayout extends LinearLayout {

    /**
     * Child that taps are passed to; while it is null, taps reach only clickListener.
     */
    private View focusedView;
    private OnClickListener clickListener;
    /**
     * Id from the focusId XML attribute or from setFocusChild; View.NO_ID means the first
     * input-like child is picked.
     */
    private int focusId = View.NO_ID;

    public PassFocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
        installClickHandler();
    }

    private void installClickHandler() {
        // Installed through super, so the override below cannot replace it; outside listeners are
        // chained through clickListener instead.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled target is skipped, but the outside listener below still runs.
                if (focusedView != null && focusedView.isEnabled()) {
                    if (focusedView instanceof EditText) {
                        focusedView.requestFocusFromTouch();
                        final InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(focusedView, 0);
                    } else if (focusedView instanceof TextInputLayout) {
                        final View edit = ((TextInputLayout) focusedView).getEditText();
                        if (edit != null && edit.isEnabled()) {
                            edit.requestFocusFromTouch();
                            final InputMethodManager imm = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edit, 0);
                        }
                    } else {
                        focusedView.performClick();
                    }
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext()
                .obtainStyledAttributes(attrs, R.styleable.PassFocusLinearLayout);

        focusId = array.getResourceId(R.styleable.PassFocusLinearLayout_focusId, View.NO_ID);

        array.recycle();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Records a matching child as soon as it is added; onFinishInflate resolves the child
        // again from the finished tree.
        if (focusId != View.NO_ID && child.getId() == focusId) {
            focusedView = child;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Without an id, only direct children are scanned, in order, and the first of the listed
        // types wins. For example, a TextView, then a Spinner, then an EditText picks the Spinner.
        // If none match, focusedView keeps its earlier value.
        if (focusId == View.NO_ID) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof EditText || v instanceof Spinner || v instanceof Switch || v instanceof SwitchCompat || v instanceof Button || v instanceof ImageButton || v instanceof TextInputLayout) {
                    focusedView = v;
                    break;
                }
            }
        } else {
            // findViewById also searches nested descendants and gives null if none has the id.
            focusedView = findViewById(focusId);
        }
    }

    public void setFocusChild(@NonNull View v) {
        focusId = v.getId();
        focusedView = v;
    }

    /**
     * Stores the listener instead of replacing the forwarding handler; passing null just stops the
     * chained call.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }
}
