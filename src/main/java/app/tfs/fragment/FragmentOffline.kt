/*
 * Shows a placeholder screen while offline: it loads the profile avatar, greys out and disables
 * the content area, and lets the user ask the hosting BaseActivity to reconnect. The view binding
 * exists only between onCreateView and onDestroyView.
 */
package app.tfs.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.tfs.R
import app.tfs.activity.BaseActivity
import databinding.FragmentOfflineBinding

class FragmentOffline : BaseFragment() {
    /**
     * Cleared in onDestroyView so the fragment does not hold the destroyed view hierarchy.
     */
    private var binding: FragmentOfflineBinding? = null

    override fun getScreenName(): String {
        return "FragmentOffline"
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.app_name)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentOfflineBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (binding == null) { return }

        binding?.let {
            // Load the avatar
            this.loadAvatar(it.btnProfile, null, null)

            // Disable the content
            it.content.isEnabled = false
            // Half opacity together with isEnabled false marks the content as unavailable.
            it.content.alpha = 0.5f
            // The tap does nothing unless the host is a BaseActivity.
            it.btnReconnect.setOnClickListener { v: View? ->
            val host = activity
            if (host is BaseActivity) {
                host.reconnect()
            } }

        }
    }
}
