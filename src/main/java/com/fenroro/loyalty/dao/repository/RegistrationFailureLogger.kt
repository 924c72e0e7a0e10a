/*
 * Handles a failed device registration by writing a debug log line and recording the throwable in
 * Firebase Crashlytics; nothing is rethrown.
 */
package com.fenroro.loyalty.dao.repository

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.functions.Consumer

object RegistrationFailureLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d("Notification", "####Device Registration Failed")
        //sending failure exception to firebase crashlytics
        FirebaseCrashlytics.getInstance().recordException(t)
    }
}
