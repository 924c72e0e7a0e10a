/*
 * Checks a query through the repository's verifyEmail and reports the outcome in two ways: a
 * success goes into the response LiveData, and a failure is converted to an ApiServiceException
 * and passed straight to the ValidationView. The subscription is added to the base view model's
 * disposable container so it can be cancelled.
 */
package com.fenroro.loyalty.ui.login.validation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class ValidationViewModel(var view: ValidationView, dataManager: IDataManager) : BaseViewModel(dataManager) {


    //MutableLiveData
    private var _response = MutableLiveData<MemberVerificationResponse>()

    //Non-MutableLiveData
    var response: LiveData<MemberVerificationResponse> = _response


    //MutableLiveData
    private var _errorMessage = MutableLiveData<ApiServiceException>()

    //Non-MutableLiveData
    var errorMessage : LiveData<ApiServiceException> = _errorMessage


    fun verifyMember(query: String) {

        // No subscribeOn or observeOn is applied here, so onSuccess sets the LiveData value on
        // whichever thread the repository's Single emits on.
        dataRepository.verifyEmail(query).subscribe(object : SingleObserver<MemberVerificationResponse>{

            override fun onSuccess(t: MemberVerificationResponse) {
                _response.value = t
            }

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onError(e: Throwable) {
                // The original query is passed back with the converted error so the view can tie
                // the failure to the email that was checked.
                view.onValidationError(query, ApiValidationUtil.validateApiException(e as Exception))
            }

        })
    }

}
