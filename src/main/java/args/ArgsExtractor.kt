package args

import android.os.Bundle
import com.google.gson.Gson
import kotlin.reflect.KClass

/** Reads screen arguments that were passed as a JSON string extra. */
object ArgsExtractor {

    /** Parses the JSON under [key]; without it, [fallback] is used, and without that it fails. */
    fun <T : Any> extract(key: String, extras: Bundle?, type: KClass<T>, gson: Gson, fallback: T?): T {
        val json = extras?.getString(key)
        val value = if (json != null) gson.fromJson(json, type.java) else null
        return value ?: fallback ?: throw IllegalArgumentException("No arguments under $key")
    }
}
