/*
 * Binds the offline screen layout: a profile image, a content group and a reconnect button, each
 * found once by id in the constructor. inflate is the only factory, and it casts whatever the
 * inflater returns to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tfs.R;

/** View binding for fragment_offline.xml. */
public final class FragmentOfflineBinding {
    private final LinearLayout rootView;
    public final ImageView btnProfile;
    public final LinearLayout content;
    public final Button btnReconnect;

    private FragmentOfflineBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.btnProfile = rootView.findViewById(R.id.btnProfile);
        this.content = rootView.findViewById(R.id.content);
        this.btnReconnect = rootView.findViewById(R.id.btnReconnect);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentOfflineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The attach flag goes straight to the inflater here, whereas the other bindings inflate
        // detached and call addView themselves.
        View root = inflater.inflate(R.layout.fragment_offline, parent, attachToParent);
        return new FragmentOfflineBinding((LinearLayout) root);
    }
}
