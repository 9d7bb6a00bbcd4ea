package common

import settings.AppSettings
import java.util.concurrent.TimeUnit

/** How long the app may still be used without reaching the API. */
object OfflineManager {
    @JvmStatic
    fun getDaysRemaining(): Int {
        val lastOnline = AppSettings.lastOnlineTime.get() ?: 0L
        val maxDays = AppSettings.maxOfflineDays.get() ?: 0
        if (lastOnline <= 0) return 0
        val daysAway = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastOnline).toInt()
        return (maxDays - daysAway).coerceAtLeast(0)
    }
}
