/*
 * Opens the slideshow with three photos passed as JSON in the intent. It checks one pager page per
 * photo, paging to the last, the image view type and the close button.
 */
package app.tfs.activity

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.tfs.R
import gesture.GestureImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class ActivitySlideshowTest {
    @Test
    fun showsOnePagePerPhotoAndCloses() {
        // Each photo gives a different size key, yet each still yields a page. The file URLs point
        // nowhere; only pages and views are checked.
        val json = """{"images":[{"large":"file:///missing/a.png"},{"medium":"file:///missing/b.png"},{"small":"file:///missing/c.png"}]}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivitySlideshow::class.java)
            .putExtra("JSON_ARGUMENTS", json)
        val activity = Robolectric.buildActivity(ActivitySlideshow::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)

        // Jumps without smooth scrolling, then idles the main looper so the pending page change
        // and layout run.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        // getChildAt(0) is the pager's first child view, which need not be the page at index 2.
        assertTrue(pager.getChildAt(0).findViewById<View>(R.id.imageView) is GestureImageView)

        activity.findViewById<View>(R.id.buttonClose).performClick()
        // The close button finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
