/*
 * Declares the success callback that the email login view implements.
 */
package com.fenroro.loyalty.ui.login.email

import com.fenroro.loyalty.mvvm.IBaseView

interface EmailLoginContract {
    interface View: IBaseView{
        fun onLoginSuccess()
    }
}
