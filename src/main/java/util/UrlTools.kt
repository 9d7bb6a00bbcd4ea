package util

import okhttp3.HttpUrl.Companion.toHttpUrl
import settings.AppSettings

object UrlTools {
    /** An absolute URL for [url], which may be relative to the API's base URL. */
    @JvmStatic
    fun normalize(url: String): String =
        AppSettings.baseUrl.get()!!.toHttpUrl().resolve(url.trim())?.toString() ?: url
}
