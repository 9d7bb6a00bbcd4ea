/*
 * Binds a row that holds a count text and two buttons, play and shuffle, all found once by id in
 * the constructor. inflate inflates against the parent without attaching, adds the root only when
 * attachToParent is true, and casts it to LinearLayout, which throws ClassCastException if the
 * layout's root is another type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_play_shuffle.xml. */
public final class ItemPlayShuffleBinding {
    private final LinearLayout rootView;
    public final TextView count;
    public final Button btnPlay;
    public final Button btnShuffle;

    private ItemPlayShuffleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.count = rootView.findViewById(R.id.count);
        this.btnPlay = rootView.findViewById(R.id.btnPlay);
        this.btnShuffle = rootView.findViewById(R.id.btnShuffle);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemPlayShuffleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_play_shuffle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemPlayShuffleBinding((LinearLayout) root);
    }
}
