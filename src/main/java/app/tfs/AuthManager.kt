package app.tfs

import api.ApiClient
import app.tfs.model.TfsProfile
import app.tfs.web.responses.LoginResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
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

    /** Signs in through the API (as [profileId] when given) and stores the session; answers on the main thread. */
    fun signIn(email: String, password: String, profileId: Long?): Single<LoginResponse> =
        ApiClient.service().login(email, password, profileId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { store(it.token, it.device_id, it.profile, it.max_offline_days, System.currentTimeMillis()) }

    fun clear() {
        store(null, null, null, null, null)
        AppSettings.loginName.set(null)
        AppSettings.username.set(null)
    }
}
