/*
 * Access point for app data: preference stores, the database, a unique app id, the cache
 * directory, assets and the content resolver, plus the network check and string lookups it
 * inherits.
 */
package com.fenroro.loyalty.mvvm

import android.content.ContentResolver
import android.content.res.AssetManager

import com.fenroro.loyalty.dao.db.AppDatabase
import com.fenroro.loyalty.dao.preferences.AppSettingPreference
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager

import java.io.File

interface IDataManager : INetworkManager, IStringRes {

    val sharedPreferenceManager: SharedPreferenceManager

    val appSettingPreference: AppSettingPreference

    fun getAppUniqueId(): String

    val appDatabase: AppDatabase

    fun getLocalCacheDir(): File

    fun getAssetManager(): AssetManager

    fun getAppContentResolver(): ContentResolver
}
