// A stand-in for Firebase Crashlytics, because no registry serves it and crash reports need Google's servers: it writes to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private var collectionEnabled = true

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
        Log.i(TAG, "collection enabled: $enabled")
    }

    fun recordException(throwable: Throwable) {
        if (collectionEnabled) Log.e(TAG, "non-fatal exception", throwable)
    }

    fun log(message: String) {
        if (collectionEnabled) Log.i(TAG, message)
    }

    fun setUserId(identifier: String) {
        if (collectionEnabled) Log.i(TAG, "user id: $identifier")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
