package config

import android.app.Activity
import android.content.Context
import app.tfs.activity.ActivityMain

object AppConfig {
    /** The application context, set when the app starts. */
    @JvmField
    var appContext: Context? = null

    /** The main screen, where a session starts. */
    @JvmStatic
    fun getMainActivityClass(): Class<out Activity> = ActivityMain::class.java
}
