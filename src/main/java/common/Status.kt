package common

import android.content.Context
import android.net.ConnectivityManager
import config.AppConfig

object Status {
    @JvmField
    val online = Online()

    class Online {
        /** True when the device has a connected network. */
        @Suppress("DEPRECATION")
        fun isOnline(): Boolean {
            val cm = AppConfig.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo?.isConnected == true
        }
    }
}
