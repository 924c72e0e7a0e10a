/*
 * Implements IDataManager over one Context, giving callers preferences, the database, a unique app
 * id, files, assets, network state and strings. The preference stores and the database come from
 * their own getInstance on every read of the property, each time with the application context. The
 * constructor is private, so instances are obtained through the companion, a SingletonHolder built
 * on that constructor.
 */
package com.fenroro.loyalty.mvvm

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager

import com.fenroro.loyalty.dao.db.AppDatabase
import com.fenroro.loyalty.dao.preferences.AppSettingPreference
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.helper.SingletonHolder
import com.fenroro.loyalty.utils.NetworkUtil
import com.fenroro.loyalty.utils.PhoneUtils

import java.io.File

class DataManager private constructor(private val context: Context) : IDataManager {

    override val sharedPreferenceManager: SharedPreferenceManager
        get() = SharedPreferenceManager.getInstance(context.applicationContext)

    override val appSettingPreference: AppSettingPreference
        get() = AppSettingPreference.getInstance(context.applicationContext)

    override fun getAppUniqueId(): String {
        // A null id from PhoneUtils becomes an empty string, so callers never receive null.
        return PhoneUtils.getAppUniqueId(context) ?: ""
    }

    override val appDatabase: AppDatabase
        get() = AppDatabase.getInstance(context.applicationContext)

    override fun getLocalCacheDir(): File {
        return context.cacheDir
    }

    override fun getAssetManager(): AssetManager {
        return context.assets
    }

    override fun getAppContentResolver(): ContentResolver {
        return context.contentResolver
    }

    override fun isNetworkConnected(): Boolean {
        return NetworkUtil.isInternetConnected(context)
    }

    override fun getStringRes(resId: Int): String {
        return context.getString(resId)
    }

    override fun getStringRes(resId: Int, vararg formatArgs: Any?): String {
        return context.getString(resId, *formatArgs)
    }

    companion object : SingletonHolder<DataManager, Context>(::DataManager)
}
