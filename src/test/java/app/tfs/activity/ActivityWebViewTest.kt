/*
 * Starts the web view screen with a URL extra. It checks that the URL is loaded into the WebView
 * and that the toolbar's close item finishes the activity.
 */
package app.tfs.activity

import android.content.Intent
import android.webkit.WebView
import app.tfs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityWebViewTest {
    @Test
    fun loadsUrlExtraAndCloseItemFinishes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityWebView::class.java)
            .putExtra("url", "https://media-app.example/control")
        val activity = Robolectric.buildActivity(ActivityWebView::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The shadow records the URL last passed to loadUrl.
        assertEquals("https://media-app.example/control", shadowOf(webView).lastLoadedUrl)

        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // performIdentifierAction returns true only when the close item's action was handled.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.menu_close, 0))
        assertTrue(activity.isFinishing)
    }
}
