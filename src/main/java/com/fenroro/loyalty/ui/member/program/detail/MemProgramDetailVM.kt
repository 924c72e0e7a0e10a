/*
 * Loads one member program's detail and, for filtering, a program's entities and one entity's
 * benefits, publishing each result through read-only LiveData. Each fetch subscribes to a
 * repository call with a callback wrapper given the view and the shared compositeDisposable.
 * Success stores the value, and API errors go to a separate stream. Detail failures land in error
 * and filter failures in filterError, so the screen can react to each apart.
 */
package com.fenroro.loyalty.ui.member.program.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.member.MemberProgramBenefitResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramDetail
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.CallbackWrapper
import com.fenroro.loyalty.network.SingleCallbackWrapper

class MemProgramDetailVM(
    var baseView: IBaseView,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {
    
    private val _details = MutableLiveData<MemberProgramDetail>()
    val memberProgram: LiveData<MemberProgramDetail>
        get() = _details
    
    private val _filteredEntities = MutableLiveData<List<MasterData>>()
    val filteredEntities: LiveData<List<MasterData>>
        get() = _filteredEntities
    
    private val _filteredBenefits = MutableLiveData<MemberProgramBenefitResponse.Data>()
    val filteredBenefits: LiveData<MemberProgramBenefitResponse.Data>
        get() = _filteredBenefits
    
    /**
     * Fed by both filter fetches, so a value here alone does not say whether the entity or the
     * benefit lookup failed.
     */
    private val _filterError = MutableLiveData<ApiServiceException>()
    val filterError: LiveData<ApiServiceException>
        get() = _filterError
    
    private val _error = MutableLiveData<ApiServiceException>()
    val error: MutableLiveData<ApiServiceException>
        get() = _error
    
    fun fetchMemberProgram(memProgramId: Int) {
        dataRepository.getMemberProgram(memProgramId)
            .subscribe(object : CallbackWrapper<MemberProgramDetail>(baseView, compositeDisposable) {
                override fun onSuccess(t: MemberProgramDetail) {
                    // LiveData.setValue must run on the main thread, so this callback has to be
                    // delivered there.
                    _details.value = t
                }
                
                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
    
    /**
     * Each success replaces the whole entity list with the latest response rather than appending
     * to it.
     */
    fun fetchEntitiesByProgram(programId: Int, lastEntityId: Int) {
        dataRepository.getEntitiesByProgram(programId, lastEntityId)
            .subscribe(object : SingleCallbackWrapper<List<MasterData>>(baseView, compositeDisposable) {
                override fun onSuccess(t: List<MasterData>) {
                    _filteredEntities.value = t
                }
                
                override fun onApiError(t: ApiServiceException) {
                    _filterError.value = t
                }
            })
    }
    
    fun fetchBenefitsByEntityId(entityId: Int, memberProgramId: Int) {
        // Arguments keep the same order as this method's parameters: entity first, then member
        // program.
        dataRepository.filterMemberBenefits(entityId, memberProgramId)
            .subscribe(object : SingleCallbackWrapper<MemberProgramBenefitResponse.Data>(baseView, compositeDisposable) {
                override fun onSuccess(t: MemberProgramBenefitResponse.Data) {
                    _filteredBenefits.value = t
                }
                
                override fun onApiError(t: ApiServiceException) {
                    _filterError.value = t
                }
            })
    }
}
