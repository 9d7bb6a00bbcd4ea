package app.tfs

import app.tfs.model.TfsProfile
import settings.AppSettings

/** The stored session: token, device, profile and offline limits. */
class AuthManager {
    fun store(token: String?, deviceId: String?, profile: TfsProfile?, maxOfflineDays: Int?, lastOnlineTime: Long?) {
        AppSettings.authToken.set(token)
        AppSettings.deviceId.set(deviceId)
        AppSettings.currentProfile.set(profile)
        AppSettings.maxOfflineDays.set(maxOfflineDays)
        AppSettings.lastOnlineTime.set(lastOnlineTime)
    }

    fun clear() {
        store(null, null, null, null, null)
        AppSettings.loginName.set(null)
        AppSettings.username.set(null)
    }
}
