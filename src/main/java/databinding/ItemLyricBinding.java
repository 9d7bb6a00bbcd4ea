/*
 * Binds a layout whose root is a single TextView, so getRoot returns the lyric line itself and no
 * children are looked up. inflate casts the result and attaches it only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_lyric.xml. */
public final class ItemLyricBinding {
    private final TextView rootView;

    private ItemLyricBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public TextView getRoot() {
        return rootView;
    }

    public static ItemLyricBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        TextView root = (TextView) inflater.inflate(R.layout.item_lyric, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemLyricBinding(root);
    }
}
