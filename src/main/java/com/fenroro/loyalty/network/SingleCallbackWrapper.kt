/*
 * Applies the same error mapping as CallbackWrapper, but for an RxJava SingleObserver. HTTP errors
 * go through validateApiErrorResponse with the weakly held credential callback, other errors go
 * through validateApiException, and the result reaches onApiError. Success handling is left to the
 * subclass through SingleObserver's onSuccess.
 */
package com.fenroro.loyalty.network

import com.fenroro.loyalty.mvvm.ICredentialCallback
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import retrofit2.HttpException

abstract class SingleCallbackWrapper<T : Any>(
    callback: ICredentialCallback? = null,
    private val disposable: CompositeDisposable
) : SingleObserver<T> {
    private val weakReference: WeakReference<ICredentialCallback> = WeakReference(callback)

    override fun onSubscribe(d: Disposable) {
        // Adding the subscription to the shared CompositeDisposable lets its owner cancel the
        // call.
        disposable.add(d)
    }

    override fun onError(e: Throwable) {
        if (e is HttpException) {
            try {
                ApiValidationUtil.validateApiErrorResponse(
                    e.code(),
                    e.response()?.errorBody()?.string(),
                    credential = weakReference.get()
                )
            } catch (e: ApiServiceException) {
                onApiError(e)
            } catch (e: Exception) {
                onApiError(ApiServiceException(e, 0))
            }
        } else {
            onApiError(ApiValidationUtil.validateApiException(e as Exception))
        }
    }

    protected abstract fun onApiError(exx: ApiServiceException)
}
