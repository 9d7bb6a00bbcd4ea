/*
 * Binds the startup content group: a loading indicator, a title and a subtitle found by id under a
 * LinearLayout. The constructor is package-private and there is no factory, so only code in this
 * package can build one; ActivityStartupBinding does so from its content view.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.tfs.R;

/** View binding for layout_startup_content.xml. */
public final class LayoutStartupContentBinding {
    private final LinearLayout rootView;
    public final CircularProgressIndicator loadingIndicator;
    public final TextView title;
    public final TextView subtitle;

    LayoutStartupContentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        this.title = rootView.findViewById(R.id.title);
        this.subtitle = rootView.findViewById(R.id.subtitle);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
