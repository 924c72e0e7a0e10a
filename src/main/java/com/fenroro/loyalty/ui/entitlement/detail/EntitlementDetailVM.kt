/*
 * Loads the data for the entitlement detail screen and publishes results through LiveData. Each
 * fetch subscribes to a repository Single through a SingleCallbackWrapper built with baseView and
 * compositeDisposable. On success the value goes into that fetch's own LiveData, and on an API
 * error into the shared error LiveData. The activity calls one of the two fetches each time the
 * config loads.
 */
package com.fenroro.loyalty.ui.entitlement.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class EntitlementDetailVM(private val baseView: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _memberEntitlementDetail = MutableLiveData<MemberEntitlement>()

    private val _entitlementDetail = MutableLiveData<Entitlement>()

    private val _error = MutableLiveData<ApiServiceException>()

    /**
     * Unlike error, this is exposed as MutableLiveData, so callers can also set it.
     */
    val memberEntitlement: MutableLiveData<MemberEntitlement>
        get() = _memberEntitlementDetail

    val entitlement: MutableLiveData<Entitlement>
        get() = _entitlementDetail

    /**
     * Shared by both fetches, so an observer cannot tell which request failed.
     */
    val error: LiveData<ApiServiceException> = _error

    /**
     * The subscription is registered with compositeDisposable. A success replaces any earlier
     * value.
     */
    fun fetchMemberEntitlement(memberEntitlementId: Int) {
        dataRepository.getMemberEntitlement(memberEntitlementId)
            .subscribe(object : SingleCallbackWrapper<MemberEntitlement>(baseView, compositeDisposable) {

                override fun onSuccess(t: MemberEntitlement) {
                    // LiveData allows setting value only on the main thread, so this callback must
                    // arrive there.
                    _memberEntitlementDetail.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    /**
     * Same flow as fetchMemberEntitlement, but for a plain entitlement and its own LiveData.
     */
    fun fetchEntitlement(entitlementId: Int) {
        dataRepository.getEntitlement(entitlementId)
            .subscribe(object : SingleCallbackWrapper<Entitlement>(baseView, compositeDisposable) {

                override fun onSuccess(t: Entitlement) {
                    _entitlementDetail.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
