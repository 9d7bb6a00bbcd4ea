/*
 * A RecyclerView for card lists that keeps a base padding and derives its real padding from four
 * flags and its width. It can also set itself up as a vertical list with dividers drawn over the
 * items. Every setter, size change and setPadding call goes through updatePadding, which writes
 * through super.setPadding so the base stays as given. Clipping of children and padding is off, so
 * children may draw outside their bounds and into the padding area.
 */
package com.zenrirex.widget;

import util.DimensionUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewCards extends RecyclerView {

    /**
     * Base padding that the flags adjust. It is captured from the view's current padding on the
     * first update with a known width, and each setPadding call replaces it.
     */
    private Rect padding;

    private boolean forceTopPadding;
    private boolean extraBottomPadding;
    private boolean centerColumn;
    private boolean wideTopPadding;

    public RecyclerViewCards(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        disableClipping();
    }

    public RecyclerViewCards(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableClipping();
    }

    private void disableClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void updatePadding() {
        final int width = getWidth();

        // Before layout the width is 0 and wide cannot be decided; flags and base padding set now
        // are applied from onSizeChanged.
        if (width == 0) {
            return;
        }

        // Wide means more than 600dp, for example more than 1200px at density 2.
        final boolean wide = width > DimensionUtils.dpToPx(600.0F, getContext());

        if (this.padding == null) {
            this.padding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                    getPaddingBottom());
        }

        int pL = padding.left;
        int pR = padding.right;
        int pT = padding.top;
        int pB = padding.bottom;

        // Example at density 2: rawExtra is 32px, extra2x 64px and extra4x 128px. On a wide view
        // with centerColumn, left and right become 128px each, replacing the base instead of
        // adding to it. extraBottomPadding likewise sets the bottom to 64px.
        int rawExtra = DimensionUtils.dpToPx(16.0F, getContext());
        int extra2x = rawExtra * 2;
        int extra4x = rawExtra * 4;

        if (centerColumn && wide) {
            pL = extra4x;
            pR = pL;
        }

        if (extraBottomPadding) {
            pB = extra2x;
        }

        // Both top rules add one rawExtra to the base top and do not stack. With a base top of
        // 8px, density 2 and both flags on a wide view, the top is 40px, not 72px.
        if (wideTopPadding && wide) {
            pT = padding.top + rawExtra;
        }

        if (forceTopPadding) {
            pT = padding.top + rawExtra;
        }

        // super is used because the override stores its arguments as the new base; calling it here
        // would overwrite the base and recurse.
        super.setPadding(pL, pT, pR, pB);
    }

    public void setCenterColumn(boolean centerColumn) {
        this.centerColumn = centerColumn;
        updatePadding();
    }

    public void setExtraBottomPadding(boolean extraBottomPadding) {
        this.extraBottomPadding = extraBottomPadding;
        updatePadding();
    }

    public void setForceTopPadding(boolean forceTopPadding) {
        this.forceTopPadding = forceTopPadding;
        updatePadding();
    }

    public void setWideTopPadding(boolean wideTopPadding) {
        this.wideTopPadding = wideTopPadding;
        updatePadding();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePadding();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The arguments become the base, so callers give the padding without the flag extras.
        this.padding = new Rect(left, top, right, bottom);
        updatePadding();
    }

    public void setUpVertical(boolean addDividers) {
        // Acts only when no layout manager is set yet; a later call adds neither a manager nor a
        // divider.
        if (getLayoutManager() == null) {
            final LinearLayoutManager llm = new LinearLayoutManager(getContext());
            setLayoutManager(llm);
            if (addDividers) {
                addItemDecoration(new CardDividerDecoration(getContext(), llm.getOrientation()));
            }
        }
    }

    /**
     * Draws the theme's listDivider over the list, inside the padding area, without reserving
     * space for it.
     */
    private static class CardDividerDecoration extends ItemDecoration {

        private static final int[] ATTRS = new int[] {
                android.R.attr.listDivider
        };

        private final Rect bounds = new Rect();
        private Drawable divider;
        private int orientation;

        CardDividerDecoration(Context context, int orientation) {
            // Reads android:attr/listDivider from the context's theme; when it is unset,
            // onDrawOver draws nothing.
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            if (divider == null) {
                Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used " +
                        "for this DividerItemDecoration. Please set that attribute all call " +
                        "setDrawable()");
            }
            a.recycle();
            setOrientation(orientation);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, @NonNull State state) {
            // No space is reserved, so each divider is drawn over the edge of its item.
            outRect.set(0, 0, 0, 0);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, RecyclerView parent, @NonNull State state) {
            if (parent.getLayoutManager() == null || divider == null) {
                return;
            }
            // Any orientation other than VERTICAL draws column dividers; setOrientation has
            // already rejected values other than the two constants.
            if (orientation == DividerItemDecoration.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        public void setOrientation(int orientation) {
            if (orientation != DividerItemDecoration.HORIZONTAL
                    && orientation != DividerItemDecoration.VERTICAL) {
                throw new IllegalArgumentException(
                        "Invalid orientation. It should be either HORIZONTAL or VERTICAL"
                );
            }
            this.orientation = orientation;
        }

        private void drawVertical(Canvas canvas, RecyclerView parent) {
            canvas.save();

            final int left;
            final int right;
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            // Clips to the padding box, so dividers of items scrolled into the padding are hidden.
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());

            final int childCount = parent.getChildCount();
            // Stops before the last child, so no divider follows the last visible item.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // The divider's bottom sits on the item's decorated bottom edge, shifted by any
                // animation translation, and the divider extends upward over the item by its
                // intrinsic height.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            canvas.save();
            final int top;
            final int bottom;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();

            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);

            final int childCount = parent.getChildCount();
            // Unlike drawVertical, every child gets a divider at its right edge, the last child
            // included.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }

    }
}
