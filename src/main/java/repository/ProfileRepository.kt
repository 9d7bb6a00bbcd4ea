package repository

import android.content.SharedPreferences
import app.tfs.model.TfsProfile
import io.reactivex.rxjava3.core.Observable
import settings.AppSettings

/** The current profile from the settings store. */
class ProfileRepository {

    /** Emits the stored profile, then the profile again each time it is stored anew. */
    fun load(): Observable<TfsProfile> = Observable.create { emitter ->
        val pref = AppSettings.currentProfile
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == pref.key) pref.get()?.let { emitter.onNext(it) }
        }
        pref.get()?.let { emitter.onNext(it) }
        AppSettings.prefs.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { AppSettings.prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        @JvmStatic
        val instance = ProfileRepository()
    }
}
