/*
 * Drives the network steps of the enrollment form: it reads the locally stored app config, checks
 * whether an email belongs to a member, and submits an enrollment either as an existing member or
 * as a guest. Config results and config errors go out through LiveData. Verification and
 * enrollment outcomes are pushed straight to the EnrollFormView callbacks held in view. Each
 * subscription is tied to compositeDisposable from BaseViewModel, either added directly or handed
 * to SingleCallbackWrapper.
 */
package com.fenroro.loyalty.ui.join.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class EnrollFormVM(
        var view: EnrollFormView,
        dataManager: IDataManager
) : BaseViewModel(dataManager) {
    private var _appConfig = MutableLiveData<AppConfig>()
    var appConfig: LiveData<AppConfig> = _appConfig

    /**
     * Holds only the error message text, not the exception itself.
     */
    private var _error = MutableLiveData<String>()
    var error: LiveData<String> = _error

    fun fetchAppConfig() {
        // The Disposable returned by subscribe is added to compositeDisposable, so the config read
        // is tracked with the other requests.
        compositeDisposable.add(
                dataRepository.getLocalAppConfig()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            _appConfig.value = it
                        }, {
                            // Converts the failure through ApiValidationUtil and keeps only its
                            // errorMessage for the view.
                            _error.value = ApiValidationUtil.validateApiException(it as Exception).errorMessage
                        })
        )
    }

    fun verifyMember(query: String) {
        dataRepository.verifyEmail(query)
                .subscribe(object : SingleObserver<MemberVerificationResponse> {
                    override fun onSuccess(t: MemberVerificationResponse) {
                        view.memberFound(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // onSubscribe is the only place this observer receives its Disposable, so
                        // it is registered here for later disposal.
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        // Only a Retrofit HttpException carries a status code. Each code picks a
                        // callback and a fixed user-facing message; for example, a 404 leads to
                        // memberNotFound, with the queried email passed back.
                        if (e is HttpException) {
                            when (e.code()) {
                                404 -> {
                                    view.memberNotFound(
                                            query,
                                            ApiServiceException(
                                                    "We couldn't find an account with this email. Please contact the administrator",
                                                    e.code()
                                            )
                                    )
                                }
                                412 -> {
                                    view.memberEmailNotVerified(
                                            ApiServiceException(
                                                    "There is an account with this email. A verification email has been sent to $query. Please verify your email to continue.",
                                                    e.code()
                                            )
                                    )
                                }
                                // A 403 also goes to memberEmailNotVerified, but with an
                                // inactive-account message instead of the verification-sent one.
                                403 -> {
                                    view.memberEmailNotVerified(
                                            ApiServiceException(
                                                    "There is an inactive account with this email. Either use a different email or contact us for assistance",
                                                    e.code()
                                            )
                                    )
                                }
                                else -> {
                                    view.serviceError(
                                            ApiServiceException(
                                                    "Something went wrong, Try again",
                                                    e.code()
                                            )
                                    )
                                }
                            }
                        } else {
                            // Any failure that is not an HTTP error is reported as a service error
                            // with the generic message and code 500.
                            view.serviceError(
                                    ApiServiceException(
                                            "Something went wrong, Try again",
                                            500
                                    )
                            )
                        }
                    }

                })
    }

    /**
     * Sends the programId and the member's message; success or failure is forwarded to the
     * matching view callback.
     */
    fun enrollByMember(programId: Int, message: String) {
        dataRepository.enrollByMember(programId, message)
                .subscribe(object :
                        SingleCallbackWrapper<GenericResponse>(
                                null,
                                compositeDisposable
                        ) {
                    override fun onSuccess(t: GenericResponse) {
                        view.onEnrollByMemberSuccess(t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        view.onEnrollByMemberFailure(t)
                    }
                })
    }

    /**
     * The email is not part of the request; it is only passed through to onEnrollByGuestSuccess,
     * while jsonObject is the body that gets sent.
     */
    fun enrollByGuest(email: String, jsonObject: JsonObject) {
        dataRepository.enrollByGuest(jsonObject)
                .subscribe(object :
                        SingleCallbackWrapper<GenericResponse>(
                                null,
                                compositeDisposable
                        ) {
                    override fun onSuccess(t: GenericResponse) {
                        view.onEnrollByGuestSuccess(email, t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        view.onEnrollByMemberFailure(t)
                    }
                })
    }
}
