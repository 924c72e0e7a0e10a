/*
 * Loads a member's vouchers by value, vouchers by points and entitlements from the repository, and
 * exposes each result as LiveData. Each fetch subscribes a Single with a SingleCallbackWrapper
 * built from baseView and the shared compositeDisposable. On success, the result goes to that
 * fetch's own LiveData, and every API error goes to the single error LiveData.
 */
package com.fenroro.loyalty.ui.benefit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class BenefitViewModel(private val baseView: IBaseView, dataManager: IDataManager) :
    BaseViewModel(dataManager) {

    /**
     * Replaced as a whole on each successful fetchMemberVoucherByValue, so observers see only the
     * latest dataset.
     */
    private val _valueVouchers = MutableLiveData<MemberVoucherDataSet>()
    val valueVouchers: LiveData<MemberVoucherDataSet>
        get() = _valueVouchers

    val _pointVouchers = MutableLiveData<List<MemberVoucher>>()
    val pointVouchers: LiveData<List<MemberVoucher>>
        get() = _pointVouchers

    val _entitlements = MutableLiveData<List<MemberEntitlement>>()
    val entitlements: LiveData<List<MemberEntitlement>>
        get() = _entitlements

    /**
     * Shared by all three fetches, so an observer cannot tell which request failed.
     */
    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException>
        get() = _error

    fun fetchMemberVoucherByValue() = dataRepository.getMemberVouchers().subscribe(
        object : SingleCallbackWrapper<MemberVoucherDataSet>(
            baseView, compositeDisposable
        ) {
            override fun onSuccess(t: MemberVoucherDataSet) {
                // setValue must run on the main thread, so the success callback has to be
                // delivered there.
                _valueVouchers.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        }
    )

    /**
     * Calling a fetch again replaces the previous list, with no paging or merging.
     */
    fun fetchMemberVoucherByPoints() = dataRepository.getMemberPoints().subscribe(
        object : SingleCallbackWrapper<List<MemberVoucher>>(
            baseView, compositeDisposable
        ) {
            override fun onSuccess(t: List<MemberVoucher>) {
                _pointVouchers.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        }
    )

    fun fetchMemberEntitlements() = dataRepository.getMemberEntitlements().subscribe(
        object : SingleCallbackWrapper<List<MemberEntitlement>>(
            baseView, compositeDisposable
        ) {
            override fun onSuccess(t: List<MemberEntitlement>) {
                _entitlements.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        }
    )
}
