/*
 * Waits SHOW_MS (1.5 s) in the view's lifecycle scope, then removes the fragment at once and asks
 * a BaseActivity host to refresh its system bars.
 */
package fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.tfs.R
import app.tfs.activity.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The brand screen shown over the startup screen; it removes itself after a moment. */
class SplashFragment : Fragment(R.layout.fragment_splash) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            delay(SHOW_MS)
            // The host is read before removal, since a removed fragment no longer returns an
            // activity. If the view is destroyed first, the delay is cancelled and none of this
            // runs.
            val host = activity as? BaseActivity
            parentFragmentManager.beginTransaction().remove(this@SplashFragment).commitNow()
            host?.updateSystemBars()
        }
    }

    companion object {
        const val SHOW_MS = 1500L
    }
}
