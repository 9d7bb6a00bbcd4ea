/*
 * Inflates the web view activity layout with no parent and looks up the toolbar, refresh container
 * and WebView once, in the private constructor, so callers reach them as final fields. inflate is
 * the only way to get an instance, and it casts the root to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tfs.R;

/** View binding for activity_web_view.xml. */
public final class ActivityWebViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final SwipeRefreshLayout swipeRefresh;
    public final WebView webView;

    private ActivityWebViewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflated root gets no layout params from a container and is
        // returned unattached.
        View root = inflater.inflate(R.layout.activity_web_view, null, false);
        return new ActivityWebViewBinding((LinearLayout) root);
    }
}
