/*
 * Callback a screen implements to learn that an email check failed, with the email used.
 */
package com.fenroro.loyalty.ui.login.validation

import com.fenroro.loyalty.network.ApiServiceException

interface ValidationView {

    fun onValidationError(email: String, apiException : ApiServiceException)

}
