/*
 * Callbacks the member program screen implements: a general service error hook, plus the success
 * and failure outcomes of enrolling a member in a program.
 */
package com.fenroro.loyalty.ui.member.program.list

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.network.ApiServiceException

interface MemberProgramView :IBaseView {

    fun serviceError(apiException: ApiServiceException)

    fun onEnrollByMemberSuccess(programInfo: ProgramInfo, response: GenericResponse)
    fun onEnrollByMemberFailure(exception: ApiServiceException)
}
