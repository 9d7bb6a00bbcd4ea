/*
 * Binds a header row of an icon and a title inside a LinearLayout, both resolved once by id and
 * kept in final fields. inflate builds the view against the parent without attaching it, so its
 * layout params match the parent's type, and attaches it only when asked. The cast throws if the
 * layout's root is not a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_header.xml. */
public final class ItemHeaderBinding {
    private final LinearLayout rootView;
    public final ImageView icon;
    public final TextView title;

    private ItemHeaderBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.icon = rootView.findViewById(R.id.icon);
        this.title = rootView.findViewById(R.id.title);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemHeaderBinding((LinearLayout) root);
    }
}
