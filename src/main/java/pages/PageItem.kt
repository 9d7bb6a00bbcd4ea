package pages

import androidx.fragment.app.Fragment

/** A page of the main pager: a container showing one content fragment. */
interface PageItem : BackHandler {
    /** The content fragment shown on top, if any. */
    fun asFragment(): Fragment?

    fun onSelected()

    fun onReselected()

    fun setUserVisible(visible: Boolean)

    /** The activity that supplies each page's content. */
    interface Host {
        fun createFragment(position: Int): Fragment?
    }

    /** Content that can reload its data. */
    interface Refreshable {
        fun refreshData()
    }
}
