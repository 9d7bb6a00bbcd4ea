/*
 * Wraps a text field with validators that turn its text into an error message. The first time a
 * child brings an EditText, a focus listener is attached. On losing focus, that listener either
 * runs validate when auto-validation is on or clears any shown error. validate applies the
 * validators in order and shows only the first error.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class TextValidatorLayout extends TextInputLayout {
    /**
     * Null until an EditText child is added; until then getText returns null and setText does
     * nothing.
     */
    private EditText editText;
    private boolean autoValidate;
    private ArrayList<Validator> validators;
    /**
     * Focus state from the previous callback, so only a change from focused to unfocused acts.
     */
    private boolean hasFocus;

    public TextValidatorLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initValidators();
    }

    public TextValidatorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValidators();
    }

    private void initValidators() {
        this.validators = new ArrayList<>();
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Guards so the focus listener is attached only once. A listener set later on the same
        // EditText would replace it.
        if (editText == null && getEditText() != null) {
            editText = getEditText();
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && TextValidatorLayout.this.hasFocus) {
                        if (autoValidate) {
                            validate();
                        } else {
                            // Without auto-validation, leaving the field removes an error shown by
                            // an earlier validate call.
                            setError(null);
                            setErrorEnabled(false);
                        }
                    }
                    TextValidatorLayout.this.hasFocus = hasFocus;
                }
            });
        }
    }

    public boolean validate() {
        // Clearing first removes a stale error even when every validator passes. An empty
        // validator list returns true.
        setError(null);
        setErrorEnabled(false);
        Iterator<Validator> iterator = validators.iterator();
        while (iterator.hasNext()) {
            // Example: if the first validator returns null and the second returns a message, that
            // message is shown and false is returned. Before any EditText is added, validators get
            // null.
            final CharSequence error = iterator.next().validate(getTextString());
            if (error != null) {
                setErrorEnabled(true);
                setError(error);
                return false;
            }
        }
        return true;
    }

    public Editable getText() {
        return editText == null ? null : editText.getText();
    }

    public String getTextString() {
        Editable text = getText();
        return text != null ? text.toString() : null;
    }

    public void setAutoValidate(final boolean autoValidate) {
        this.autoValidate = autoValidate;
    }

    public void setText(final CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setValidator(final Validator validator) {
        // Replaces all validators, so this method keeps exactly one.
        validators.clear();
        validators.add(validator);
    }

    public interface Validator {
        /** Returns the error to show, or null when the text is valid. */
        CharSequence validate(String text);
    }
}
