package com.fenroro.loyalty.utils

import android.util.Patterns

/**
 * Input rules checked before a form is sent.
 */
object ValidationUtil {

    fun validateEmail(email: String): Boolean {
        return email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    /**
     * At least 8 characters, with at least one letter and one digit.
     */
    fun isPasswordValid(password: String): Boolean {
        return password.length >= 8 && password.any { it.isLetter() } && password.any { it.isDigit() }
    }

    /**
     * Digits only, with an optional leading +, 7 to 15 digits long.
     */
    fun validateMobileNumber(mobileNumber: String): Boolean {
        return Regex("\\+?[0-9]{7,15}").matches(mobileNumber.trim())
    }
}
