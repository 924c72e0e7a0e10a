/*
 * Sends a login request through the data repository and republishes the outcome as two LiveData
 * streams: the member detail on success, and the API's error message on an API error. The view
 * layer observes `detail` and `errorMessage` and never writes them, because only the private
 * mutable backing fields are assigned.
 */
package com.fenroro.loyalty.ui.login.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.MemberLoginRequest
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.CallbackWrapper

class EmailLoginViewModel(dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _detail: MutableLiveData<MemberDetail> = MutableLiveData()
    var detail: LiveData<MemberDetail> = _detail

    private val _errorMessage: MutableLiveData<String> = MutableLiveData()
    var errorMessage: LiveData<String> = _errorMessage

    /**
     * The subscription is handed `compositeDisposable` through `CallbackWrapper`, and results are
     * assigned with `value`. LiveData accepts `value` only on the main thread. Failures that are
     * not delivered to `onApiError` change neither stream.
     */
    fun memberLogin(request: MemberLoginRequest) {
        dataRepository.authenticateMember(request)
            .subscribe(object : CallbackWrapper<MemberDetail>(disposable = compositeDisposable) {
                override fun onSuccess(t: MemberDetail) {
                    _detail.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _errorMessage.value = t.errorMessage
                }
            })

    }
}
