package settings

import android.content.Context
import android.content.SharedPreferences
import app.tfs.model.TfsProfile
import r.Json

/** The app's stored settings, kept as JSON in one SharedPreferences file. */
object AppSettings {
    lateinit var prefs: SharedPreferences
        private set

    @JvmField
    val currentProfile = Pref("current_profile", TfsProfile::class.java)

    /** When the API last answered, in ms; 0 or absent when it never did. */
    @JvmField
    val lastOnlineTime = Pref("last_online_time", Long::class.javaObjectType)

    @JvmField
    val maxOfflineDays = Pref("max_offline_days", Int::class.javaObjectType)

    /** Binds the store to the app's preferences file; must run before the first get. */
    @JvmStatic
    fun load(context: Context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    class Pref<T>(val key: String, private val type: Class<T>) {
        fun get(): T? = prefs.getString(key, null)?.let { Json.gson().fromJson(it, type) }

        fun set(value: T?) {
            prefs.edit().apply { if (value == null) remove(key) else putString(key, Json.gson().toJson(value)) }.apply()
        }
    }
}
