package config

import android.content.Context

object AppConfig {
    /** The application context, set when the app starts. */
    @JvmField
    var appContext: Context? = null
}
