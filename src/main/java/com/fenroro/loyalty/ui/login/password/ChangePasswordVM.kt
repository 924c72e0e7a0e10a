/*
 * Sends the two password calls to the data repository and turns each outcome into a LiveData event
 * for the screen. setPassword sends the request alone, while resetPassword also sends the link
 * URL. Both subscribe through SingleCallbackWrapper with compositeDisposable and publish to the
 * same success and error streams, so an observer cannot tell which call finished.
 */
package com.fenroro.loyalty.ui.login.password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.user.UpdatePasswordRequest
import com.fenroro.loyalty.dao.model.user.UpdatePasswordResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class ChangePasswordVM(dataManager: IDataManager)  : BaseViewModel(dataManager){

    /**
     * The mutable holders stay private and the screen sees only the LiveData views; assigning
     * value requires these callbacks to run on the main thread.
     */
    private var _success : MutableLiveData<UpdatePasswordResponse> = MutableLiveData()
    var success: LiveData<UpdatePasswordResponse> = _success

    private var _error : MutableLiveData<ApiServiceException> = MutableLiveData()
    var error: LiveData<ApiServiceException> = _error

    fun setPassword(request: UpdatePasswordRequest) {
        dataRepository.setPassword(request)
            .subscribe(object : SingleCallbackWrapper<UpdatePasswordResponse>(null, compositeDisposable) {
                override fun onSuccess(result: UpdatePasswordResponse) {
                    _success.value = result
                }

                override fun onApiError(apiError: ApiServiceException) {
                    _error.value = apiError
                }
            })
    }

    /**
     * Handled exactly like setPassword; only the repository call and its extra URL differ.
     */
    fun resetPassword(deepLinkUrl: String, request: UpdatePasswordRequest) {
        dataRepository.resetPassword(deepLinkUrl, request)
            .subscribe(object : SingleCallbackWrapper<UpdatePasswordResponse>(null, compositeDisposable) {
                override fun onSuccess(result: UpdatePasswordResponse) {
                    _success.value = result
                }

                override fun onApiError(apiError: ApiServiceException) {
                    _error.value = apiError
                }
            })
    }
}
