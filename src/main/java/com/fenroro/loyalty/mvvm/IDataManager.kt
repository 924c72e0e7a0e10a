package com.fenroro.loyalty.mvvm

import android.content.ContentResolver
import android.content.res.AssetManager

import com.fenroro.loyalty.dao.db.AppDatabase
import com.fenroro.loyalty.dao.preferences.AppSettingPreference
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager

import java.io.File

interface IDataManager : INetworkManager, IStringRes {

    fun getSharedPreferenceManager(): SharedPreferenceManager

    fun getAppSettingPreference(): AppSettingPreference

    fun getAppUniqueId(): String

    /**
     * Declared nullable, so callers through the interface must handle a null database.
     */
    fun getAppDatabase(): AppDatabase?

    fun getLocalCacheDir(): File

    fun getAssetManager(): AssetManager

    fun getAppContentResolver(): ContentResolver
}
