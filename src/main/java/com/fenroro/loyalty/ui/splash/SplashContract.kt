/*
 * Declares the splash view contract: IBaseView plus a callback for a failed config load.
 */
package com.fenroro.loyalty.ui.splash

import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.network.ApiServiceException

interface SplashContract {

    interface View: IBaseView {

        fun onAppConfigFailure(apiException: ApiServiceException)
    }

}
