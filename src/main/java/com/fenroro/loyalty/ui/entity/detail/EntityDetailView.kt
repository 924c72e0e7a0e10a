/*
 * Callbacks the entity detail screen implements; EntityDetailVM reports enrollment success with
 * the program and response, or failure with the API error.
 */
package com.fenroro.loyalty.ui.entity.detail

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.network.ApiServiceException

interface EntityDetailView: IBaseView {
    fun serviceError(apiException: ApiServiceException)
    fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse)
    fun onEnrollByMemberFailure(apiServiceException: ApiServiceException)
}
