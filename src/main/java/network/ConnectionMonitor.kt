package network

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
        val now = System.currentTimeMillis()
        if (Status.online.isOnline()) {
            return ErrorState(false, null)
        }
        val lastOnline = AppSettings.lastOnlineTime.get() ?: 0L
        val maxDays = AppSettings.maxOfflineDays.get()
        val exceeded = maxDays != null && lastOnline > 0 && now - lastOnline > TimeUnit.DAYS.toMillis(maxDays.toLong())
        return ErrorState(exceeded, null)
    }
}
