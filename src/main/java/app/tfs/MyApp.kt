package app.tfs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.media3.common.Player
import androidx.work.Configuration
import app.tfs.workers.CacheUpdateWorker
import app.tfs.workers.StreamLogsUploadWorker
import config.AppConfig
import settings.AppSettings

class MyApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** The player of the running media service, set when the service builds it. */
    @JvmField
    var activePlayer: Player? = null

    private val serviceLocator by lazy { ServiceLocator(this) }

    override fun onCreate() {
        super.onCreate()
        ensureLoaded()
        if (AppSettings.authToken.get() != null) scheduleWorkers()
    }

    /** Background work that needs a session: stream-log uploads and the nightly cache update. */
    fun scheduleWorkers() {
        StreamLogsUploadWorker.schedule(this)
        CacheUpdateWorker.schedule(this)
    }

    /** Makes the app context and the settings store ready before they are read. */
    fun ensureLoaded() {
        AppConfig.appContext = this
        AppSettings.load(this)
    }

    /** Shows a short message over the given activity, or over the app when there is none. */
    fun showMessage(activity: Activity?, message: String) {
        Toast.makeText(activity ?: this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        @JvmStatic
        fun get(context: Context): MyApp = context.applicationContext as MyApp

        @JvmStatic
        fun getServiceLocator(context: Context): ServiceLocator = get(context).serviceLocator
    }
}
