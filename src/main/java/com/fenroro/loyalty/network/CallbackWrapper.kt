/*
 * Adapts an RxJava Observer so that each emission goes to onSuccess and each error becomes one
 * ApiServiceException passed to onApiError.
 */
package com.fenroro.loyalty.network

import com.fenroro.loyalty.mvvm.ICredentialCallback
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import retrofit2.HttpException

abstract class CallbackWrapper<T : Any>(
    callback: ICredentialCallback? = null,
    private val disposable: CompositeDisposable
) : Observer<T> {
    /**
     * Held weakly so that a pending request does not keep the callback alive. If the callback has
     * been collected, get() returns null and no logout is triggered.
     */
    private val weakReference: WeakReference<ICredentialCallback> = WeakReference(callback)

    override fun onSubscribe(d: Disposable) {
        // Adding the subscription to the shared CompositeDisposable lets its owner cancel the
        // call.
        disposable.add(d)
    }

    override fun onNext(t: T) {
        onSuccess(t)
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
                // Reading the error body, or the logout callback itself, can throw outside the
                // mapping's own catches; those errors land here.
                onApiError(ApiServiceException(e, 0))
            }
        } else {
            onApiError(ApiValidationUtil.validateApiException(e as Exception))
        }
    }

    override fun onComplete() {
    }

    protected abstract fun onSuccess(t: T)
    protected abstract fun onApiError(exx: ApiServiceException)
}
