/*
 * Loads the stored app configuration on an IO thread and publishes it to the main thread through
 * appConfig. A failure is turned into a message published on error.
 */
package com.fenroro.loyalty.ui.login.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiValidationUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginViewModel(dataManager: IDataManager) : BaseViewModel(dataManager) {

    /**
     * Mutable backing fields stay private, and the screen reads only the LiveData views.
     */
    private var _appConfig = MutableLiveData<AppConfig>()
    var appConfig: LiveData<AppConfig> = _appConfig

    private var _error = MutableLiveData<String>()
    var error: LiveData<String> = _error

    fun fetchLocalAppConfig() {
        compositeDisposable.add(
            dataRepository.getLocalAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // observeOn mainThread makes setting value here legal, because
                    // LiveData.setValue must run on the main thread.
                    _appConfig.value = it
                }, {
                    // The Throwable is cast to Exception and passed to ApiValidationUtil, whose
                    // errorMessage becomes the error value.
                    _error.value = ApiValidationUtil.validateApiException(it as Exception).errorMessage
                })
        )
    }
}
