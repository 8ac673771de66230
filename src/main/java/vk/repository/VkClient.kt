package vk.repository

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import session.UserStore
import java.util.concurrent.TimeUnit

class VkClient {

    /**
     * All three timeouts are 30 seconds, and every call made through api passes the interceptor.
     */
    private fun createHttpClient() = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(createInterceptor())
        .build()

    // Adds the access token, the API version and the user agent to every request
    private fun createInterceptor() = Interceptor { chain ->

        val request = chain.request()
        val url = request.url
        val urlBuilder = url.newBuilder()

        // The token is added even if the request already has one, and addQueryParameter appends
        // rather than replaces.
        addAccessToken(urlBuilder)
        addVersion(urlBuilder, url)

        val requestBuilder = request.newBuilder()
            .url(urlBuilder.build())

        addUserAgent(requestBuilder)

        chain.proceed(requestBuilder.build())
    }

    /**
     * UserStore.token is read on each request, so a changed token applies to the next call.
     */
    private fun addAccessToken(builder: HttpUrl.Builder) = builder.addQueryParameter("access_token", UserStore.token)

    // Keeps a version that the request already sets
    private fun addVersion(builder: HttpUrl.Builder, url: HttpUrl): HttpUrl.Builder {
        if (url.queryParameter("v") == null) {
            builder.addQueryParameter("v", "5.131")
        }
        return builder
    }

    /**
     * header() replaces any User-Agent the request already set.
     */
    private fun addUserAgent(builder: Request.Builder) = builder.header("User-Agent", "Android")

    /**
     * Retrofit requires the base URL to end with "/". The setting vk.api.url replaces it (tests, stub server).
     */
    val api: VkApi = Retrofit.Builder()
        .baseUrl(System.getProperty("vk.api.url", "https://api.vk.com/method/"))
        .client(createHttpClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(VkApi::class.java)
}
