/*
 * Each value type has a put method and a getter pair; the two-argument getters return the supplied
 * default instead when the key is missing.
 */
package com.fenroro.loyalty.dao.preferences

import android.content.SharedPreferences

/**
 * Typed reads and writes of one preferences file. The one-argument getters read 0, null or false
 * when the key is absent.
 */
interface IPreferenceDataHelper {

    fun putInt(key: String, value: Int)

    fun putString(key: String, value: String?)

    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long)

    fun putFloat(key: String, value: Float)

    fun putStringSet(key: String, stringSet: Set<String>)

    fun getInt(key: String): Int

    fun getInt(key: String, defaultValue: Int): Int

    fun getString(key: String): String?

    fun getString(key: String, defValue: String?): String?

    fun getBoolean(key: String): Boolean

    fun getBoolean(key: String, defValue: Boolean): Boolean

    fun getLong(key: String): Long

    fun getLong(key: String, defValue: Long): Long

    fun getFloat(key: String): Float

    fun getFloat(key: String, defValue: Float): Float

    /**
     * There is no one-argument form, so the caller always names the fallback set.
     */
    fun getStringSet(key: String, defValues: Set<String>): Set<String>

    /**
     * Edits through this editor are saved only once the caller commits or applies them.
     */
    fun getEditor(): SharedPreferences.Editor

    fun removeAll()
}
