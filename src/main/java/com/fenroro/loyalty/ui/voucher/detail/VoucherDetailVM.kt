/*
 * Fetches a member's voucher or a program's voucher by id from dataRepository and publishes each
 * result through read-only LiveData. Each fetch subscribes with a SingleCallbackWrapper built from
 * baseView and compositeDisposable. A success goes to memberVoucher or voucher, while API failures
 * from both fetches share the one error LiveData, so an observer cannot tell which request failed.
 */
package com.fenroro.loyalty.ui.voucher.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

/**
 * Loads a member's own voucher or a program's voucher; both fetches report failures through error.
 */
class VoucherDetailVM(private val baseView: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _memberVoucher = MutableLiveData<MemberVoucher>()
    val memberVoucher: LiveData<MemberVoucher> = _memberVoucher

    private val _voucher = MutableLiveData<Voucher>()
    val voucher: LiveData<Voucher> = _voucher

    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException> = _error

    /**
     * Each call starts a new request. Results are set through value, which LiveData allows only on
     * the main thread, so these callbacks must arrive there.
     */
    fun fetchMemberVoucher(memberVoucherId: Int) {
        dataRepository.getMemberVoucher(memberVoucherId)
            .subscribe(object : SingleCallbackWrapper<MemberVoucher>(baseView, compositeDisposable) {
                override fun onSuccess(t: MemberVoucher) {
                    _memberVoucher.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    /**
     * Same flow as fetchMemberVoucher; a later success replaces the voucher already published.
     */
    fun fetchVoucher(voucherId: Int) {
        dataRepository.getVoucher(voucherId)
            .subscribe(object : SingleCallbackWrapper<Voucher>(baseView, compositeDisposable) {
                override fun onSuccess(t: Voucher) {
                    _voucher.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
