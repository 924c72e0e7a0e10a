/*
 * Application class that, at process start, turns on Crashlytics crash collection and forces the
 * light (non-night) theme for all AppCompat screens; its companion holds the database name and
 * version constants.
 */
package com.fenroro.loyalty.application

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.google.firebase.crashlytics.FirebaseCrashlytics

class MyApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    companion object {
        const val DB_VERSION = 2
        const val DB_NAME = "LoyaltyDB.db"
    }
}
