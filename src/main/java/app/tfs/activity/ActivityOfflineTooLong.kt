package app.tfs.activity

import android.os.Bundle
import android.view.View
import app.tfs.R
import app.tfs.fragment.FragmentOffline

/** Shown when the app has not reached the API for too long (or right after a migration). */
class ActivityOfflineTooLong : BaseActivity() {

    override val screenName: String
        get() = "ActivityOfflineTooLong"

    override val fragmentContainerId: Int
        get() = R.id.fragmentContainerViewOffline

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_too_long)
        val progress = findViewById<View>(R.id.offlineProgress)
        sharedViewModel().isWorking.observe(this) { working -> progress.visibility = if (working) View.VISIBLE else View.GONE }
        if (savedInstanceState == null) {
            replaceFragment(fragmentContainerId, FragmentOffline())
        }
    }
}
