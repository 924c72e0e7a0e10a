/*
 * Loads the member's programs and enrolls a member in a program through the data repository. Fetch
 * results and API errors are published through LiveData, which observers read from memberPrograms
 * and error. Enrollment outcomes skip LiveData and go straight to the view's callbacks. Both
 * subscriptions hand the view and compositeDisposable to their callback wrappers.
 */
package com.fenroro.loyalty.ui.member.program.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.CallbackWrapper
import com.fenroro.loyalty.network.SingleCallbackWrapper

class MemberProgramViewModel(
    private val view: MemberProgramView,
    dataManager: IDataManager
): BaseViewModel(dataManager) {

    private var _memberProgramResponse = MutableLiveData<MemberProgramResponse.Data>()
    var memberPrograms:LiveData<MemberProgramResponse.Data> = _memberProgramResponse

    private var _error = MutableLiveData<ApiServiceException>()
    var error: LiveData<ApiServiceException> = _error

    fun fetchMemberPrograms(){

        dataRepository
            .getMemberPrograms()
            .subscribe(object : CallbackWrapper<MemberProgramResponse.Data>(view, compositeDisposable){
                override fun onSuccess(t: MemberProgramResponse.Data) {
                    // LiveData's value can only be set on the main thread, so the repository
                    // stream has to deliver its result there.
                    _memberProgramResponse.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })

    }

    fun enrollByMember(programInfo: ProgramInfo) {
        // A program without an id is sent as 0, and the same ProgramInfo is handed back on success
        // so the view knows which program was enrolled.
        dataRepository.enrollByMember(programInfo.id ?: 0, null)
            .subscribe(object: SingleCallbackWrapper<GenericResponse>(view, compositeDisposable){
                override fun onSuccess(t: GenericResponse) {
                    view.onEnrollByMemberSuccess(programInfo, t)
                }

                override fun onApiError(t: ApiServiceException) {
                    view.onEnrollByMemberFailure(t)
                }
            })
    }
}
