/*
 * Wraps a tile view that is already inflated instead of inflating one: bind casts the given view
 * to LinearLayout and finds the image, title and subtitle inside it. Each call to bind repeats all
 * three lookups.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tfs.R;

/** View binding for item_tile.xml and item_tile_row.xml (the same ids). */
public final class ItemTileBinding {
    private final LinearLayout rootView;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;

    private ItemTileBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.image = rootView.findViewById(R.id.image);
        this.title = rootView.findViewById(R.id.title);
        this.subtitle = rootView.findViewById(R.id.subtitle);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTileBinding bind(View root) {
        return new ItemTileBinding((LinearLayout) root);
    }
}
