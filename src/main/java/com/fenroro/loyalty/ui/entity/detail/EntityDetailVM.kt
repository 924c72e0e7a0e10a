/*
 * Loads one entity's detail and enrolls the member in a program, reporting each outcome back to
 * the screen. fetchEntityDetail pushes its result into LiveData that the screen observes, while
 * enrollByMember calls the view's callbacks directly. Both subscribe through
 * SingleCallbackWrapper, which is handed the view and the compositeDisposable shared from
 * BaseViewModel.
 */
package com.fenroro.loyalty.ui.entity.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class EntityDetailVM(var baseView: EntityDetailView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _entity = MutableLiveData<EntityDetailResponse.Data>()
    private val _error = MutableLiveData<ApiServiceException>()

    val entity: MutableLiveData<EntityDetailResponse.Data> = _entity
    val error: LiveData<ApiServiceException> = _error

    fun fetchEntityDetail(id: Int) {
        dataRepository.getEntity(id).subscribe(object : SingleCallbackWrapper<EntityDetailResponse.Data>(baseView,
            compositeDisposable) {
            // Success and API error each update only their own LiveData, so a failed load leaves
            // any earlier entity value in place.
            override fun onSuccess(t: EntityDetailResponse.Data) {
                _entity.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }

    fun enrollByMember(programInfo: ProgramInfo) {
        // A program with a null id is sent as 0.
        dataRepository.enrollByMember((programInfo.id ?: 0), null).subscribe(
            object : SingleCallbackWrapper<GenericResponse>(baseView, compositeDisposable) {
                override fun onSuccess(t: GenericResponse) {
                    baseView.onEnrollByMemberSuccess(programInfo, t)
                }

                override fun onApiError(t: ApiServiceException) {
                    baseView.onEnrollByMemberFailure(t)
                }
            })
    }

}
