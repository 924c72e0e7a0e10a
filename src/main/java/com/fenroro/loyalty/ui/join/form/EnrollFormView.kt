/*
 * Declares the callbacks EnrollFormVM uses to report email verification results, service errors,
 * and the outcome of member and guest enrollment back to the screen.
 */
package com.fenroro.loyalty.ui.join.form

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.network.ApiServiceException

interface EnrollFormView {
    fun memberFound(response: MemberVerificationResponse)
    /**
     * Receives the email that was looked up together with the not-found error.
     */
    fun memberNotFound(email: String, apiException: ApiServiceException)
    fun memberNotActivated(apiException: ApiServiceException)
    fun memberEmailNotVerified(apiException: ApiServiceException)
    fun serviceError(apiException: ApiServiceException)
    fun onEnrollByMemberSuccess(response: GenericResponse)
    fun onEnrollByMemberFailure(exception: ApiServiceException)
    fun onEnrollByGuestSuccess(email: String, response: GenericResponse)
}
