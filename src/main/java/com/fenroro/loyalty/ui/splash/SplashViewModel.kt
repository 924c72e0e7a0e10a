package com.fenroro.loyalty.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.GuestResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil

/**
 * The ViewModel class for the splash screen.
 * Uses the data repository for fetching [AppConfig] and authenticating the app.
 */
class SplashViewModel(dataManager: IDataManager) : BaseViewModel(dataManager) {

    /**
     * Each request reports through one of two paired holders: a value on success, or an
     * ApiServiceException on failure.
     */
    private val _authToken = MutableLiveData<String>()
    private val _authError = MutableLiveData<ApiServiceException>()
    private val _appConfig = MutableLiveData<AppConfig>()
    private val _appConfigError = MutableLiveData<ApiServiceException>()

    var appConfig: LiveData<AppConfig> = _appConfig
    var appConfigError: LiveData<ApiServiceException> = _appConfigError
    var authToken: LiveData<String> = _authToken
    var authError: LiveData<ApiServiceException> = _authError

    /**
     * Authorizes to server side with the data repository's authenticateApp.
     * Posts data to [LiveData] objects [authToken] and [authError]
     */
    fun authenticateApp() {
        // The subscription is kept in compositeDisposable. Observers receive the result through
        // authToken or authError, not a return value.
        compositeDisposable.add(
            dataRepository.authenticateApp()
                .subscribe(
                    { response: GuestResponse.Data ->
                        if (response.token.isNullOrEmpty()) {
                            // A null or empty token is reported as an error with code 404, so
                            // authToken only ever receives a non-empty token.
                            _authError.value = ApiServiceException("Token not found", 404)
                        } else {
                            _authToken.value = response.token
                        }
                    },
                    { throwable: Throwable ->
                        _authError.value =
                            ApiValidationUtil.validateApiException(throwable as Exception)
                    }
                )
        )
    }

    /**
     * Fetch [AppConfig] from the server.
     * Calls the data repository's getRemoteAppConfig.
     * Posts data to [LiveData] objects [appConfig] and [appConfigError]
     */
    fun fetchAppConfig() {
        // The success and failure paths go to separate LiveData, so observers must watch both
        // appConfig and appConfigError.
        compositeDisposable.add(
            dataRepository.getRemoteAppConfig().subscribe(
                { response: AppConfig ->
                    _appConfig.value = response
                },
                { throwable: Throwable ->
                    _appConfigError.value =
                        ApiValidationUtil.validateApiException(throwable as Exception)
                }
            ))
    }
}
