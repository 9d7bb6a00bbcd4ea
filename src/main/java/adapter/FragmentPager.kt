package adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ui.MainPage

/**
 * Pager of [MainPage]s that keeps track of the page at each position. Pages of a replaced adapter
 * are removed, so a rebuilt pager shows fresh pages.
 */
@Suppress("DEPRECATION")
abstract class FragmentPager(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pages = SparseArray<Any>()

    abstract fun createPage(position: Int): MainPage

    override fun getItem(position: Int): MainPage = createPage(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { pages.put(position, it) }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        pages.remove(position)
        super.destroyItem(container, position, page)
    }

    fun getPageAt(position: Int): Any? = pages.get(position)
}
