/*
 * Binds one image page: a GestureImageView and a circular progress indicator under a FrameLayout
 * root, both looked up once in the constructor. inflate creates the root detached from the parent
 * so it picks up layout params of the parent's type, then attaches it only when attachToParent is
 * true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.tfs.R;
import gesture.GestureImageView;

/** View binding for image_page.xml. */
public final class ImagePageBinding {
    private final FrameLayout rootView;
    public final GestureImageView imageView;
    public final CircularProgressIndicator progress;

    private ImagePageBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.imageView = rootView.findViewById(R.id.imageView);
        this.progress = rootView.findViewById(R.id.progress);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ImagePageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ImagePageBinding((FrameLayout) root);
    }
}
