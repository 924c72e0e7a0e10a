/*
 * Table names kept as const so Room annotation queries can interpolate them at compile time.
 */
package com.fenroro.loyalty.dao.db

object DBConstants {
    const val TABLE_APP_CONFIG = "app_config"
    const val TABLE_MEMBERS = "members"

    // users reference data tables
    const val TABLE_GENDER = "gender"
    const val TABLE_MARITAL_STATUS = "marital_status"
    const val TABLE_SALUTATIONS = "salutations"
}
