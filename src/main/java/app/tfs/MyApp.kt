package app.tfs

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.media3.common.Player
import config.AppConfig
import settings.AppSettings

class MyApp : Application() {
    /** The player of the running media service, set when the service builds it. */
    @JvmField
    var activePlayer: Player? = null

    override fun onCreate() {
        super.onCreate()
        ensureLoaded()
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
    }
}
