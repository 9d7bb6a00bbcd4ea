package api

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import okhttp3.OkHttpClient
import r.Json
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import settings.AppSettings

/** The content API, at the base URL setting, with the session's token on each request. */
object ApiClient {
    const val DEFAULT_BASE_URL = "https://media-app.example/api/v3/"

    private var baseUrl: String? = null
    private var service: ApiService? = null

    @JvmStatic
    @Synchronized
    fun service(): ApiService {
        val url = AppSettings.apiBaseUrl.get() ?: DEFAULT_BASE_URL
        if (service == null || url != baseUrl) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = AppSettings.authToken.get()
                chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }.build()
            service = Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create(Json.gson()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().create(ApiService::class.java)
            baseUrl = url
        }
        return service!!
    }
}
