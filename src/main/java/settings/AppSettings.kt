package settings

import android.content.Context
import android.content.SharedPreferences
import app.tfs.model.TfsProfile
import util.Json

/** The app's stored settings, kept as JSON in one SharedPreferences file. */
object AppSettings {
    lateinit var prefs: SharedPreferences
        private set

    @JvmField
    val currentProfile = Pref("current_profile", TfsProfile::class.java)

    /** The session token that authorises API requests; null when logged out. */
    @JvmField
    val authToken = Pref("auth_token", String::class.java)

    @JvmField
    val instanceId = Pref("instance_id", String::class.java)

    /** Where the content API is; tests and the launcher point it at the stub server. */
    @JvmField
    val baseUrl = Pref("base_url", String::class.java, "https://media-app.example/api/v3/")

    /** The device id the login gave; sent with stream-log uploads. */
    @JvmField
    val deviceId = Pref("device_id", String::class.java)

    @JvmField
    val loginName = Pref("login_name", String::class.java)

    @JvmField
    val username = Pref("username", String::class.java)

    /** When the API last answered, in ms; 0 or absent when it never did. */
    @JvmField
    val lastOnlineTime = Pref("last_online_time", Long::class.javaObjectType)

    @JvmField
    val maxOfflineDays = Pref("max_offline_days", Int::class.javaObjectType)

    /** The speed podcasts play at, kept from the last change made while one played. */
    @JvmField
    val podcastSpeed = Pref("podcast_speed", Float::class.javaObjectType, 1f)

    @JvmField
    val autoplayEnabled = Pref("autoplay_enabled", Boolean::class.javaObjectType, true)

    /** Binds the store to the app's preferences file; must run before the first get. */
    @JvmStatic
    fun load(context: Context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    class Pref<T>(val key: String, private val type: Class<T>, private val default: T? = null) {
        fun get(): T? = prefs.getString(key, null)?.let { Json.gson().fromJson(it, type) } ?: default

        fun set(value: T?) {
            prefs.edit().apply { if (value == null) remove(key) else putString(key, Json.gson().toJson(value)) }.apply()
        }
    }
}
