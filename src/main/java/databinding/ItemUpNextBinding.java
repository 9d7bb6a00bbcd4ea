/*
 * Binds the up-next header: a title text plus shuffle and repeat image buttons inside a
 * LinearLayout, resolved once in the constructor. inflate casts the view as soon as it is
 * inflated, then adds it to the parent only when asked. The ids btnShuffle and btnRepeat also
 * appear in the now-playing binding, but these lookups only search this row's root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_up_next.xml. */
public final class ItemUpNextBinding {
    private final LinearLayout rootView;
    public final TextView tvUpNextTitle;
    public final ImageButton btnShuffle;
    public final ImageButton btnRepeat;

    private ItemUpNextBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvUpNextTitle = rootView.findViewById(R.id.tvUpNextTitle);
        this.btnShuffle = rootView.findViewById(R.id.btnShuffle);
        this.btnRepeat = rootView.findViewById(R.id.btnRepeat);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemUpNextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_up_next, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemUpNextBinding(root);
    }
}
