/*
 * Pages are built only by createPage. Each view is added to the container and returned as its own
 * key. That makes isViewFromObject an identity check and lets destroyItem remove that view.
 */
package pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A pager adapter whose pages are plain views made by [createPage]. */
abstract class PhotoPagerAdapter : PagerAdapter() {

    abstract fun createPage(pos: Int, container: ViewGroup): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = createPage(position, container)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
