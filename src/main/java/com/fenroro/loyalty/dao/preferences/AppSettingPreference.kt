/*
 * Stores app setup state in a private preference file of its own, kept apart from the session file
 * used by SharedPreferenceManager. Each property reads or writes one key through the base helper's
 * typed calls. The companion, built on SingletonHolder with the private constructor, is how
 * callers obtain an instance.
 */
package com.fenroro.loyalty.dao.preferences

import android.content.Context

import com.fenroro.loyalty.dao.preferences.AppPreferenceConstant.APP_CONFIG_ID
import com.fenroro.loyalty.dao.preferences.AppPreferenceConstant.IS_APP_CONFIGURED
import com.fenroro.loyalty.helper.SingletonHolder

class AppSettingPreference private constructor(context: Context): BasePreferenceDataHelper(context, "com.fenroro.loyalty.app_settings") {

    var isAppConfigured: Boolean
        get() = getBoolean(IS_APP_CONFIGURED, false)
        set(value) = putBoolean(IS_APP_CONFIGURED, value)

    /**
     * Renamed on the JVM so it does not clash with the property's own accessor; it only forwards
     * to the property.
     */
    @JvmName("readAppConfigured") fun isAppConfigured() = isAppConfigured
    @JvmName("writeAppConfigured") fun setAppConfigured(value: Boolean) { isAppConfigured = value }

    /**
     * Reads 0 when nothing was saved, so a stored 0 cannot be told apart from an unset id.
     */
    var appConfigId: Int
        get() = getInt(APP_CONFIG_ID, 0)
        set(value) = putInt(APP_CONFIG_ID, value)

   companion object:  SingletonHolder<AppSettingPreference, Context>(::AppSettingPreference)
}
