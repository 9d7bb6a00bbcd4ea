/*
 * Shows a web page, taken from the intent's "url" extra, in an embedded WebView with JavaScript
 * turned on. The toolbar menu has a close item, and pull-to-refresh reloads the page. Web storage,
 * cookies, cache, form data, history and SSL choices are wiped before the first load and again
 * when the activity is destroyed, so no data from an earlier visit is kept.
 */
package app.tfs.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.MenuProvider
import app.tfs.R
import databinding.ActivityWebViewBinding

class ActivityWebView : BaseActivity() {

    companion object {
        /**
         * Clears the refresh spinner right after calling reload, so the spinner stops before the
         * reloaded page has finished loading.
         */
        private fun refresh(activityWebView: ActivityWebView) {
            activityWebView.viewBinding.webView.reload()
            activityWebView.viewBinding.swipeRefresh.isRefreshing = false
        }
    }

    override val screenName: String get() = "ActivityWebView"

    private lateinit var viewBinding: ActivityWebViewBinding
    private lateinit var mUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // A missing intent or extra falls back to an empty string instead of null, because mUrl is
        // a non-null lateinit field.
        this.mUrl = intent?.getStringExtra("url") ?: ""
        viewBinding.toolbar.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_with_close, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.menu_close -> {
                        finish()
                        true
                    }
                    else -> false
                }
            }
        })
        viewBinding.swipeRefresh.setOnRefreshListener { refresh(this) }

        // Runs before the clients are attached and the URL is loaded, so the first load sees no
        // leftover storage or cookies.
        clearWebData(viewBinding.webView)
        viewBinding.webView.settings.javaScriptEnabled = true
        viewBinding.webView.webChromeClient = WebChromeClient()
        viewBinding.webView.webViewClient = WebViewClient()
        viewBinding.webView.loadUrl(mUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebData(viewBinding.webView)
    }

    private fun clearWebData(webView: WebView) {
        // WebStorage and CookieManager are process-wide singletons, so these calls clear data for
        // every WebView in the app, not only this one. removeAllCookies gets no callback, and
        // flush then writes the cookie store.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()
        webView.clearSslPreferences()
    }
}
