package api

import android.os.Build
import okhttp3.OkHttpClient
import util.Json
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import settings.AppSettings

/**
 * The content API, at the base URL the settings hold; every request carries [requestHeaders] and
 * each successful answer moves [AppSettings.lastOnlineTime] to now.
 */
object ApiClient {
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            requestHeaders().forEach { (name, value) -> request.header(name, value) }
            chain.proceed(request.build()).also { if (it.isSuccessful) AppSettings.lastOnlineTime.set(System.currentTimeMillis()) }
        }
        .build()

    private var baseUrl: String? = null
    private var service: ApiService? = null

    /** The service for the current base URL, built again when that setting changes. */
    @JvmStatic
    @Synchronized
    fun service(): ApiService {
        val url = AppSettings.baseUrl.get()!!
        if (url != baseUrl || service == null) {
            service = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Json.gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }

    /** The headers of API and media requests: the session token and the app's identification. */
    @JvmStatic
    fun requestHeaders(): Map<String, String> = mapOf(
        "Authorization" to "Bearer " + AppSettings.authToken.get(),
        "Accept" to "application/json",
        "os" to "Android",
        "os-version" to Build.VERSION.SDK_INT.toString(),
        "app-version" to "186",
        "X-PLATFORM-KEY" to "PLATFORM_KEY_PLACEHOLDER"
    )
}
