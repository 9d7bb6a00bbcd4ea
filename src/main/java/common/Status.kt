/*
 * Tracks whether the device is online. isOnline checks the active network. The observable emits
 * that check once on subscription and again each time the default network is gained or lost.
 * Disposing it unregisters the callback.
 */
package common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import config.AppConfig
import io.reactivex.rxjava3.core.Observable

object Status {
    @JvmField
    val online = Online()

    class Online {
        /** The online state now and at each network change. */
        val observable: Observable<Boolean> = Observable.create { emitter ->
            val cm = AppConfig.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val callback = object : ConnectivityManager.NetworkCallback() {
                // Each event triggers a fresh isOnline check instead of trusting the event itself.
                override fun onAvailable(network: Network) = emitter.onNext(isOnline())
                override fun onLost(network: Network) = emitter.onNext(isOnline())
            }
            emitter.onNext(isOnline())
            // With no app context there is no ConnectivityManager, so only the first value is
            // emitted.
            cm?.registerDefaultNetworkCallback(callback)
            emitter.setCancellable { cm?.unregisterNetworkCallback(callback) }
        }

        /** True when the device has a connected network. */
        @Suppress("DEPRECATION")
        fun isOnline(): Boolean {
            val cm = AppConfig.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return cm?.activeNetworkInfo?.isConnected == true
        }
    }
}
