/*
 * Binds the description item: a FrameLayout root with one TextView found by id in the constructor.
 * inflate creates the root detached but with the parent's layout params, adds it to the parent
 * only when attachToParent is true, and returns the binding either way.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_description.xml. */
public final class ItemDescriptionBinding {
    private final FrameLayout rootView;
    public final TextView text;

    private ItemDescriptionBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.text = rootView.findViewById(R.id.text);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemDescriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_description, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemDescriptionBinding((FrameLayout) root);
    }
}
