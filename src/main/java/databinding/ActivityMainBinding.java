/*
 * Inflates activity_main.xml and looks up its views once, in the constructor, so each field holds
 * the view with its id. The bottom sheet and loading layouts get their own nested bindings.
 * inflate is the only way to build one, and it casts the root to CoordinatorLayout, so the
 * layout's root must be of that type. The root is inflated with no parent, so the caller must
 * attach getRoot itself, for example through setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrirex.widget.SafeViewPager;

import app.tfs.R;

/** View binding for activity_main.xml. */
public final class ActivityMainBinding {
    private final CoordinatorLayout rootView;
    public final ConstraintLayout contentRoot;
    public final SafeViewPager viewPager;
    public final BottomNavigationView navView;
    public final View systemNavBarBg;
    public final LayoutBottomSheetBinding bottomSheet;
    public final LayoutLoadingBinding layoutLoading;

    private ActivityMainBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.contentRoot = rootView.findViewById(R.id.contentRoot);
        this.viewPager = rootView.findViewById(R.id.viewPager);
        this.navView = rootView.findViewById(R.id.navView);
        this.systemNavBarBg = rootView.findViewById(R.id.systemNavBarBg);
        this.bottomSheet = LayoutBottomSheetBinding.bind(rootView.findViewById(R.id.bottomSheet));
        this.layoutLoading = LayoutLoadingBinding.bind(rootView.findViewById(R.id.layoutLoading));
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding((CoordinatorLayout) root);
    }
}
