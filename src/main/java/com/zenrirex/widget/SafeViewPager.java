/*
 * A ViewPager whose touch, click and fake-drag methods catch any Exception from the base class,
 * pass it to ErrorReporter.report and carry on. After a caught exception the boolean methods
 * return false, so the event counts as not handled and a fake drag as not started.
 */
package com.zenrirex.widget;

import util.ErrorReporter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SafeViewPager extends ViewPager {

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean beginFakeDrag() {
        try {
            return super.beginFakeDrag();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    @Override
    public void endFakeDrag() {
        try {
            super.endFakeDrag();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void fakeDragBy(float xOffset) {
        try {
            super.fakeDragBy(xOffset);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    @Override
    public boolean performClick() {
        try {
            return super.performClick();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }
}
