/*
 * Callbacks the program detail view model makes on its screen: enrollment success with the program
 * and server response, enrollment failure, and a general service error.
 */
package com.fenroro.loyalty.ui.program.detail

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.network.ApiServiceException

interface ProgramDetailView : IBaseView {

    fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse)

    fun onEnrollByMemberFailure(exception: ApiServiceException)

    fun serviceError(apiException: ApiServiceException)

}
