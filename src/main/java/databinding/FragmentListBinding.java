/*
 * Binds the list fragment layout: a title, search field, sort control, refresh container, recycler
 * and empty-state text, each found by id once in the constructor and kept in a final field.
 * inflate builds the root against the given parent without attaching it, so its layout params
 * match the parent's type, then adds it only when asked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tfs.R;

/** View binding for fragment_list.xml. */
public final class FragmentListBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final EditText search;
    /**
     * sortButton is typed as a TextView, so only TextView methods are reachable through it.
     */
    public final TextView sortButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    private FragmentListBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
        this.search = rootView.findViewById(R.id.search);
        this.sortButton = rootView.findViewById(R.id.sortButton);
        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.emptyView = rootView.findViewById(R.id.emptyView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentListBinding((LinearLayout) root);
    }
}
