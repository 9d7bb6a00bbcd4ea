package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.max
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tfs.R
import app.tfs.fragment.FragmentNowPlaying
import io.reactivex.rxjava3.disposables.Disposable
import pages.BackHandler
import pages.PageItem

/**
 * Container fragment for one pager position (or -1 for the overlay). Its first content comes from
 * the host's createFragment(position); fragments opened later stack over it.
 */
class MainPage : Fragment(), PageItem {

    private val position get() = requireArguments().getInt(ARG_POSITION)

    /** False for the library page, which reloads each time it is selected. */
    private val keepOnSelect get() = requireArguments().getBoolean(ARG_KEEP)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.mainPageContent }

    private var peekPadding: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The now-playing sheet's peek (over the bottom bar) must not hide the page's last rows.
        peekPadding = FragmentNowPlaying.peekHeight().subscribe { height ->
            view.setPadding(0, 0, 0, max(0, height - resources.getDimensionPixelSize(R.dimen.bottom_nav_height)))
        }
        // The overlay (-1) starts empty: its content comes from open().
        if (asFragment() == null && position >= 0) {
            val content = (activity as? PageItem.Host)?.createFragment(position)
            if (content != null) childFragmentManager.beginTransaction().add(R.id.mainPageContent, content).commit()
        }
    }

    override fun onDestroyView() {
        peekPadding?.dispose()
        super.onDestroyView()
    }

    /** Shows [fragment] over the current content; back returns to it. */
    fun open(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction().replace(R.id.mainPageContent, fragment)
        if (asFragment() != null) transaction.addToBackStack(null)
        transaction.commit()
        childFragmentManager.executePendingTransactions()
    }

    override fun asFragment(): Fragment? = childFragmentManager.findFragmentById(R.id.mainPageContent)

    override fun hasBackStack(): Boolean = childFragmentManager.backStackEntryCount > 0

    override fun handleBack(): Boolean {
        val content = asFragment()
        if (content is BackHandler && content.handleBack()) return true
        return hasBackStack() && childFragmentManager.popBackStackImmediate()
    }

    override fun onSelected() {
        if (!keepOnSelect) (asFragment() as? PageItem.Refreshable)?.refreshData()
    }

    /** Back to the page's first content. */
    override fun onReselected() {
        if (hasBackStack()) childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun setUserVisible(visible: Boolean) {
        setMenuVisibility(visible)
        asFragment()?.setMenuVisibility(visible)
    }

    companion object {
        private const val ARG_POSITION = "position"
        private const val ARG_KEEP = "keep_on_select"

        fun create(position: Int, keepOnSelect: Boolean): MainPage = MainPage().apply {
            arguments = Bundle().apply {
                putInt(ARG_POSITION, position)
                putBoolean(ARG_KEEP, keepOnSelect)
            }
        }
    }
}
