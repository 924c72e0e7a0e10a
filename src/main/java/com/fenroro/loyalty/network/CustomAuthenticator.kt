/*
 * Lets OkHttp retry a rejected request by refreshing the JWT. authenticate calls the refresh
 * endpoint synchronously, stores the new token in SharedPreferenceManager and returns a copy of
 * the request with a Bearer header. Returning null tells OkHttp to give up. That happens once
 * AuthenticatorUtil.responseCount reaches 3, when the refresh fails, and on any exception, which
 * is also recorded to Crashlytics.
 */
package com.fenroro.loyalty.network

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.helper.SingletonHolder
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class CustomAuthenticator private constructor(
    private val sharedPreferences: SharedPreferenceManager
) : Authenticator {

    companion object : SingletonHolder<CustomAuthenticator, SharedPreferenceManager>(::CustomAuthenticator)

    override fun authenticate(route: Route?, response: Response): Request? {
        Log.i("Authenticator", "####authenticate - $response")

        if (AuthenticatorUtil.responseCount(response) >= 3)
            return null

        try {
            val jwtToken = sharedPreferences.token

            val apiService = ApiRetrofit.createService(ApiService::class.java).refreshToken(jwtToken)

            val accessTokenResponse = apiService.execute()

            if (accessTokenResponse.isSuccessful) {
                val newToken = accessTokenResponse.body()?.newToken

                if (newToken != null) {
                    sharedPreferences.token = newToken
                    // The token is saved first so that later requests read the new one. The old
                    // Authorization header is removed so that only one is sent.
                    return response.request().newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer $newToken")
                        .build()
                } else {
                    throw NullPointerException("New Token not found")
                }

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            return null
        }
        return null
    }
}
