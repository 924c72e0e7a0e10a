/*
 * Key names that AppSettingPreference reads and writes in its own preference file.
 */
package com.fenroro.loyalty.dao.preferences

object AppPreferenceConstant{
    const val IS_APP_CONFIGURED = "is_app_configured"
    const val APP_CONFIG_ID = "app_config_id"

}
