/*
 * Inflates activity_slideshow.xml with no parent and looks up the pager and the close button once.
 * The layout's root must be a FrameLayout for the cast in inflate to hold. The caller attaches
 * getRoot itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zenrirex.widget.SafeViewPager;

import app.tfs.R;

/** View binding for activity_slideshow.xml. */
public final class ActivitySlideshowBinding {
    private final FrameLayout rootView;
    public final SafeViewPager viewPager;
    public final ImageButton buttonClose;

    private ActivitySlideshowBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.viewPager = rootView.findViewById(R.id.viewPager);
        this.buttonClose = rootView.findViewById(R.id.buttonClose);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySlideshowBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_slideshow, null, false);
        return new ActivitySlideshowBinding((FrameLayout) root);
    }
}
