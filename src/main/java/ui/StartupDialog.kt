package ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.tfs.R
import settings.AppSettings

/** The one-off notice shown on the main screen when the stored "not_needed" flag asks for it. */
class StartupDialog {

    fun show(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.startup_dialog_title)
            .setMessage(R.string.startup_dialog_message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { AppSettings.prefs.edit().remove("not_needed").apply() }
            .show()
    }
}
