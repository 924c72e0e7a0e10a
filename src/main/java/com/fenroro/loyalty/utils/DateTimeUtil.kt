package com.fenroro.loyalty.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates arrive from the service as "yyyy-MM-dd HH:mm:ss" or as a plain "yyyy-MM-dd" and are shown
 * in the formats the callers pass.
 */
object DateTimeUtil {

    private val SERVICE_FORMATS = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    /**
     * Null stays null. A value that is not in a service format, e.g. one already formatted for
     * display, is returned unchanged.
     */
    fun getServiceDateAsString(serviceDate: String?, outputFormat: String): String? {
        if (serviceDate.isNullOrEmpty()) return serviceDate
        for (format in SERVICE_FORMATS) {
            try {
                val date = SimpleDateFormat(format, Locale.ENGLISH).apply { isLenient = false }.parse(serviceDate)
                if (date != null) return SimpleDateFormat(outputFormat, Locale.ENGLISH).format(date)
            } catch (e: ParseException) {
                // try the next service format
            }
        }
        return serviceDate
    }

    /**
     * Throws when date is null or does not match format.
     */
    @Throws(ParseException::class)
    fun getDateTime(date: String?, format: String): Date {
        return SimpleDateFormat(format, Locale.ENGLISH).parse(date ?: throw ParseException("No date", 0))
            ?: throw ParseException(date, 0)
    }

    fun getDate(format: String, timeInMillis: Long): String? {
        return SimpleDateFormat(format, Locale.ENGLISH).format(Date(timeInMillis))
    }

    fun getTodayDate(format: String): String? {
        return getDate(format, System.currentTimeMillis())
    }
}
