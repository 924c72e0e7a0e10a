/*
 * Holds an id/text pair with a status flag and a checked state for list rows, plus a
 * case-insensitive text comparator.
 */
package com.fenroro.loyalty.helper.dialog

import android.text.TextUtils
import java.util.Comparator

class MasterData(
    var id: Int,
    var value: String?,
    var isStatus: Boolean = false
) {
    var isChecked: Boolean = false

    constructor() : this(0, null)

    class MasterValueCompare : Comparator<MasterData> {
        override fun compare(item1: MasterData, item2: MasterData): Int {
            val value1 = item1.value
            val value2 = item2.value
            // If either value is null or empty, the pair counts as equal. For example, "apple" vs
            // "Banana" gives a negative result.
            return if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2))
                0
            else
                value1!!.compareTo(value2!!, ignoreCase = true)
        }
    }
}
