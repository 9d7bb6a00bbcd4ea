/*
 * Wraps an existing loading view: bind casts it to FrameLayout and finds its circular progress
 * indicator by id. Nothing is inflated here, so the caller passes a view that was inflated
 * elsewhere.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.tfs.R;

/** View binding for layout_loading.xml. */
public final class LayoutLoadingBinding {
    private final FrameLayout rootView;
    public final CircularProgressIndicator progressIndicator;

    private LayoutLoadingBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.progressIndicator = rootView.findViewById(R.id.progressIndicator);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayoutLoadingBinding bind(View root) {
        return new LayoutLoadingBinding((FrameLayout) root);
    }
}
