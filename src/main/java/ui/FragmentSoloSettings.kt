package ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.tfs.R
import app.tfs.fragment.FragmentSoloSettingsInner

/** The settings page: the preference list, and the pages it opens over itself. */
class FragmentSoloSettings : Fragment(R.layout.fragment_solo_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.settingsToolbar).setTitle(R.string.settings)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.settingsContainer, FragmentSoloSettingsInner()).commitNow()
        }
    }

    /** Opens the page over the settings list; back returns to the list. */
    fun showFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.settingsContainer, fragment).addToBackStack(null).commit()
    }
}
