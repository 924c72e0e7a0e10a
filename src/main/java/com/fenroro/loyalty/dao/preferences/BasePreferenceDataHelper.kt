/*
 * Wraps one named, app-private SharedPreferences file in typed get and put calls, so a subclass
 * only supplies a file name and its key names. Every put opens its own editor and calls apply, so
 * each value is committed on its own and written to disk in the background. A caller that needs
 * several edits committed together can use getEditor instead.
 */
package com.fenroro.loyalty.dao.preferences

import android.content.Context
import android.content.SharedPreferences

import java.util.HashSet

abstract class BasePreferenceDataHelper(context: Context, prefName: String): IPreferenceDataHelper {

    /**
     * Opened once at construction; every call below reads or writes this one file.
     */
    private var preferences: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    /**
     * The in-memory value is visible to the next get at once, even before apply finishes writing
     * to disk.
     */
    override fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    override fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    override fun putStringSet(key: String, stringSet: Set<String>) {
        preferences.edit().putStringSet(key, stringSet).apply()
    }

    /**
     * The single-argument getters use fixed defaults: 0, null, false, 0L and 0.0f.
     */
    override fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    override fun getString(key: String): String? {
        return preferences.getString(key, null)
    }

    override fun getString(key: String, defValue: String?): String? {
        return preferences.getString(key, defValue)
    }

    override fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    override fun getLong(key: String): Long {
        return preferences.getLong(key, 0L)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    override fun getFloat(key: String): Float {
        return preferences.getFloat(key, 0.0f)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return preferences.getFloat(key, defValue)
    }

    override fun getStringSet(key: String, defValues: Set<String>): Set<String> {
        // Falls back to a new empty set if the platform returns null, so callers never get null.
        return preferences.getStringSet(key, defValues) ?: HashSet()
    }

    /**
     * Returns a fresh editor; nothing is saved until the caller calls apply or commit on it.
     */
    override fun getEditor(): SharedPreferences.Editor {
        return preferences.edit()
    }

    /**
     * Clears every key in this file only; other preference files are untouched.
     */
    override fun removeAll() {
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
    }
}
