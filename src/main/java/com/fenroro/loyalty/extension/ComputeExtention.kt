/*
 * Formats numbers with a fixed count of decimals in the default locale's number format, and builds
 * "N km" labels from them for Double and Float. The label functions round through
 * convertToDecimalFormat and parse the text back to a number.
 */
package com.fenroro.loyalty.extension

import java.text.DecimalFormat

fun Double.toKm(): String {
    // Zero and negative distances give an empty string, not "0.0 km".
    if(this <= 0)
        return ""
    return StringBuilder().apply {
        // Parsing back to a double, with the locale's own format, drops trailing zeros, e.g. 3.456
        // gives "3.46" then "3.46 km", while 2.0 gives "2.00" then "2.0 km".
        append(DecimalFormat.getInstance().parse(this@toKm.convertToDecimalFormat())?.toDouble() ?: 0.0)
        append(" km")
    }.toString()
}

/**
 * Same steps as Double.toKm, but rounding through the Float overload.
 */
fun Float.toKm(): String {
    if(this <= 0)
        return ""
    return StringBuilder().apply {
        append(DecimalFormat.getInstance().parse(this@toKm.convertToDecimalFormat())?.toDouble() ?: 0.0)
        append(" km")
    }.toString()
}

/**
 * Setting both the minimum and maximum fraction digits pads or rounds to exactly that count. For
 * example, 1234.5 with two places gives "1,234.50" in an English locale, with grouping from that
 * locale.
 */
fun Double.convertToDecimalFormat(decimalPlaces : Int=2): String {
    val formatter = DecimalFormat.getInstance()
    formatter.maximumFractionDigits=decimalPlaces
    formatter.minimumFractionDigits=decimalPlaces
    (formatter as DecimalFormat).decimalFormatSymbols.apply {
        currencySymbol = null
    }
    return formatter.format(this)
}

fun Float.convertToDecimalFormat(decimalPlaces : Int=2): String {
    val formatter = DecimalFormat.getInstance()
    formatter.maximumFractionDigits=decimalPlaces
    formatter.minimumFractionDigits=decimalPlaces
    (formatter as DecimalFormat).decimalFormatSymbols.apply {
        currencySymbol = null
    }
    return formatter.format(this)
}
