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
     * At least 6 characters, the rule its error text (err_pass_validation) and the enrol form state.
     */
    fun isPasswordValid(password: String): Boolean {
        return password.length >= 6
    }

    /**
     * Digits only, with an optional leading +, 7 to 15 digits long.
     */
    fun validateMobileNumber(mobileNumber: String): Boolean {
        return Regex("\\+?[0-9]{7,15}").matches(mobileNumber.trim())
    }
}
