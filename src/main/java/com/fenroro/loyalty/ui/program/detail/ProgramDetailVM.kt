/*
 * Backs the program detail screen: it loads one program, the entities linked to it, benefits
 * filtered by entity, and enrolls the member. Each call subscribes to a repository result through
 * SingleCallbackWrapper, bound to baseView and compositeDisposable, which routes the result to
 * onSuccess or onApiError. Results go into private MutableLiveData fields that are exposed as
 * read-only LiveData. The entity and benefit lookups share one error stream, so an observer of
 * filterError cannot tell which call failed. Enrollment skips LiveData and reports straight to the
 * view.
 */
package com.fenroro.loyalty.ui.program.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class ProgramDetailVM(
    internal val baseView: ProgramDetailView,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {

    private val _details = MutableLiveData<ProgramInfo>()
    private val _filteredEntities = MutableLiveData<List<MasterData>>()
    private val _filteredBenefits = MutableLiveData<ProgramBenefitResponse.Data>()
    /**
     * Receives API errors from both fetchEntitiesByProgram and fetchBenefitsByEntityId.
     */
    private val _filterError = MutableLiveData<ApiServiceException>()
    private val _error = MutableLiveData<ApiServiceException>()

    val program: LiveData<ProgramInfo> get() = _details
    val filteredEntities: LiveData<List<MasterData>> get() = _filteredEntities
    val filteredBenefits: LiveData<ProgramBenefitResponse.Data> get() = _filteredBenefits
    val filterError: LiveData<ApiServiceException> get() = _filterError
    /**
     * Unlike the other getters, this is typed as MutableLiveData, so observers can also set or
     * clear the value.
     */
    val error: MutableLiveData<ApiServiceException> get() = _error

    fun fetchProgram(programId: Int) {
        dataRepository
            .getProgram(programId)
            .subscribe(object : SingleCallbackWrapper<ProgramInfo>(baseView, compositeDisposable) {
                override fun onSuccess(t: ProgramInfo) {
                    _details.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    /**
     * lastEntityId is passed to the repository as given; each success replaces the published list
     * rather than appending to it.
     */
    fun fetchEntitiesByProgram(programId: Int, lastEntityId: Int) {
        dataRepository
            .getEntitiesByProgram(programId, lastEntityId)
            .subscribe(object : SingleCallbackWrapper<List<MasterData>>(
                baseView,
                compositeDisposable
            ) {
                override fun onSuccess(t: List<MasterData>) {
                    _filteredEntities.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _filterError.value = t
                }
            })
    }

    /**
     * Note the argument order: entityId comes first, which matches filterBenefits.
     */
    fun fetchBenefitsByEntityId(entityId: Int, programId: Int) {
        dataRepository
            .filterBenefits(entityId, programId)
            .subscribe(object : SingleCallbackWrapper<ProgramBenefitResponse.Data>(
                baseView,
                compositeDisposable
            ) {
                override fun onSuccess(t: ProgramBenefitResponse.Data) {
                    _filteredBenefits.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _filterError.value = t
                }
            })
    }

    fun enrollByMember(programInfo: ProgramInfo) {
        // A program with a null id is sent as id 0; the second argument is always null here.
        dataRepository
            .enrollByMember(programInfo.id ?: 0, null)
            .subscribe(object : SingleCallbackWrapper<GenericResponse>(
                baseView, compositeDisposable
            ) {
                override fun onSuccess(t: GenericResponse) {
                    // The caller's own programInfo is handed back with the response, so the view
                    // knows which program was enrolled without parsing the response.
                    baseView.onEnrollByMemberSuccess(programInfo, response = t)
                }

                override fun onApiError(t: ApiServiceException) {
                    baseView.onEnrollByMemberFailure(t)
                }
            })
    }

}
