package com.fenroro.loyalty.network

import com.fenroro.loyalty.mvvm.IDataManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds ApiService clients on one shared OkHttp client.
 */
object ApiRetrofit {

    /**
     * The server's address, the one setting for it: the backend stand-in on this machine unless the
     * system property "loyalty.api.url" names another.
     */
    val BASE_URL: String = System.getProperty("loyalty.api.url") ?: "http://localhost:8765/loyalty/v1/"

    private val client = OkHttpClient()

    /**
     * No token is sent: for the refresh, the e-mail links and the forgotten password.
     */
    fun <S> createService(serviceClass: Class<S>): S = create(serviceClass, client)

    /**
     * Sends the stored token, and on a 401 lets CustomAuthenticator fetch a new one and retry.
     */
    fun <S> createService(serviceClass: Class<S>, dataManager: IDataManager): S {
        val preferences = dataManager.sharedPreferenceManager
        return create(serviceClass, client.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Before the first guest token the getter throws, and the request goes without one.
                try {
                    request.header("Authorization", "Bearer ${preferences.token}")
                } catch (e: ApiServiceException) {
                }
                chain.proceed(request.build())
            }
            .authenticator(CustomAuthenticator.getInstance(preferences))
            .build())
    }

    private fun <S> create(serviceClass: Class<S>, client: OkHttpClient): S = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(serviceClass)
}
