package network

import api.ApiClient
import common.OfflineManager
import common.Status
import io.reactivex.rxjava3.core.Observable
import settings.AppSettings
import java.util.concurrent.TimeUnit

/**
 * Account warnings for the player, checked now and every 30 s: the offline limit (the profile's
 * max offline days since the API last answered) and another device the account is playing on.
 */
object ConnectionMonitor {
    data class ErrorState(private val offlineLimitExceeded: Boolean, private val activeDeviceName: String?) {
        fun isOfflineLimitExceeded() = offlineLimitExceeded

        fun getActiveDeviceName() = activeDeviceName
    }

    fun errors(): Observable<ErrorState> =
        Observable.interval(0, 30, TimeUnit.SECONDS).map { currentState() }.distinctUntilChanged()

    fun currentState(): ErrorState {
        if (Status.online.isOnline()) {
            return ErrorState(false, activeDeviceName())
        }
        return ErrorState(OfflineManager.getDaysRemaining() == 0, null)
    }

    /** The name of the device the account last played on, when that is not this one. */
    private fun activeDeviceName(): String? = try {
        val device = ApiClient.service().getLastUsedDevice().blockingGet()
        device.device_name.takeIf { device.device_id != null && device.device_id != AppSettings.deviceId.get() }
    } catch (e: RuntimeException) {
        null
    }
}
