/*
 * Inflates the startup activity layout with no parent and exposes its FrameLayout root. The
 * constructor finds the view with id content, casts it to LinearLayout and wraps it in
 * LayoutStartupContentBinding, which looks up that group's own children.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.tfs.R;

/** View binding for activity_startup.xml. */
public final class ActivityStartupBinding {
    private final FrameLayout rootView;
    public final LayoutStartupContentBinding content;

    private ActivityStartupBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.content = new LayoutStartupContentBinding((LinearLayout) rootView.findViewById(R.id.content));
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityStartupBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_startup, null, false);
        return new ActivityStartupBinding((FrameLayout) root);
    }
}
