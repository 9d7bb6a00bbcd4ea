package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * A LinearLayout of {@link ToggleCard}s in which at most one card is checked at a time.
 */
public class ToggleCardGroup extends LinearLayout {
    /**
     * NO_ID, which is -1, means no card is checked.
     */
    private @IdRes
    int checkedId = View.NO_ID;
    private boolean allowReselectBlank;
    private boolean suppressChange = false;

    private HierarchyChangeDispatcher hierarchyListener;
    private ToggleCard.ToggleCardCheckListener checkListener;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ToggleCardGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        checkListener = new ChildCheckHandler();
        hierarchyListener = new HierarchyChangeDispatcher();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void setChildChecked(final int id, final boolean checked) {
        View child = findViewById(id);
        if (child != null && child instanceof ToggleCard) {
            ((ToggleCard) child).setChecked(checked);
        }
    }

    private void setCheckedId(final @IdRes int id) {
        final boolean changed = id != checkedId;
        this.checkedId = id;
        if (changed && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        if (child instanceof ToggleCard) {
            final ToggleCard button = (ToggleCard) child;
            if (button.isChecked()) {
                // Change handling is muted so unchecking the previous card does not reach
                // ChildCheckHandler. A card added already checked takes over the selection, so the
                // last one added wins.
                suppressChange = true;
                if (checkedId != View.NO_ID) {
                    setChildChecked(checkedId, false);
                }
                suppressChange = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * <p>Sets the selection to the card whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the card to select in this group
     * @see #getCheckedId()
     * @see #clearCheck()
     */
    public void check(@IdRes final int id) {
        // Checking the current id only confirms that card's checked state; nothing is unchecked.
        if (id != View.NO_ID && (id == checkedId)) {
            setChildChecked(id, true);
            return;
        }
        if (checkedId != View.NO_ID) {
            setChildChecked(checkedId, false);
        }
        // Passing NO_ID unchecks the old card and records an empty selection.
        if (id != View.NO_ID) {
            setChildChecked(id, true);
        }
        setCheckedId(id);
    }

    /**
     * <p>Returns the identifier of the selected card in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected card in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    public @IdRes
    int getCheckedId() {
        return checkedId;
    }

    /**
     * <p>Clears the selection. When the selection is cleared, no card
     * in this group is selected and {@link #getCheckedId()} returns
     * -1.</p>
     *
     * @see #check(int)
     * @see #getCheckedId()
     */
    public void clearCheck() {
        check(View.NO_ID);
    }

    public boolean getAllowReselectBlank() {
        return this.allowReselectBlank;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Pushes the checked state recorded by addView onto the card, with change handling muted.
        if (checkedId != View.NO_ID) {
            suppressChange = true;
            setChildChecked(checkedId, true);
            suppressChange = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * Whether or not to allow a subsequent selection of this button to blank the selection
     * @param allowReselectBlank a boolean flag that, when set, allows a subsequent selection
     *                           of an item to blank the selection of the toggle
     */
    public void setAllowReselectBlank(boolean allowReselectBlank) {
        this.allowReselectBlank = allowReselectBlank;
    }

    @Override
    public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener) {
        // The caller's listener becomes the delegate, so the group's own listener stays installed
        // and keeps wiring cards.
        hierarchyListener.delegate = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleCardGroup group, @IdRes int checkedId);
    }

    private class ChildCheckHandler implements ToggleCard.ToggleCardCheckListener {

        @Override
        public void onCardChecked(final ToggleCard childView, final boolean selected) {
            // Ignores callbacks caused by the group's own setChecked calls while muted, which
            // keeps them from recursing.
            if (suppressChange) {
                return;
            }
            suppressChange = true;
            int id = childView.getId();
            // The previously checked card is unchecked before the new id is recorded. It is muted
            // so that the uncheck does not come back here.
            if (checkedId != View.NO_ID && id != checkedId) {
                setChildChecked(checkedId, false);
            }
            suppressChange = false;
            if (selected) {
                setCheckedId(id);
            } else if (getAllowReselectBlank()) {
                clearCheck();
            } else {
                setCheckedId(id);
                setChildChecked(id, true);
            }
        }
    }

    private class HierarchyChangeDispatcher implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(final View parent, final View child) {
            // Only direct ToggleCard children are wired. Each needs an id because the group tracks
            // cards and finds them by id.
            if (parent == ToggleCardGroup.this && child instanceof ToggleCard) {
                int id = child.getId();
                if (id == View.NO_ID) {
                    throw new IllegalStateException("ToggleCardGroup requires views to have ids");
                }
                ((ToggleCard) child).setOnCheckedChangeWidgetListener(checkListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            if (parent == ToggleCardGroup.this && child instanceof ToggleCard) {
                ((ToggleCard) child).setOnCheckedChangeWidgetListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
