/*
 * Formats an Int with the default locale's digit grouping, for example 1234567 as "1,234,567" in
 * English.
 */
package com.fenroro.loyalty.extension

import java.text.NumberFormat

fun Int.convertToNumberFormat(): String {
    val formatter = NumberFormat.getInstance()
    formatter.maximumFractionDigits = 0
    return formatter.format(this)
}
