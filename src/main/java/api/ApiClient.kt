package api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import r.Json
import settings.AppSettings

/** The one way to the content API; its base URL is the base-URL setting. */
object ApiClient {
    const val DEFAULT_BASE_URL = "https://media-app.example/api/v3/"

    private var service: ApiService? = null
    private var serviceUrl: String? = null

    @JvmStatic
    @Synchronized
    fun service(): ApiService {
        val url = AppSettings.baseUrl.get() ?: DEFAULT_BASE_URL
        if (service == null || url != serviceUrl) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder().header("Accept", "application/json")
                AppSettings.authToken.get()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build()
            service = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create(Json.gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().create(ApiService::class.java)
            serviceUrl = url
        }
        return service!!
    }
}
