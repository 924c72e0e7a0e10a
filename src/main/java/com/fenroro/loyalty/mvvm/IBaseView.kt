/*
 * Contract a screen implements for progress dialogs, toasts and info dialogs, plus string lookup,
 * network checks and credential callbacks; toasts default to Toast.LENGTH_LONG.
 */
package com.fenroro.loyalty.mvvm

import android.widget.Toast

import androidx.annotation.StringRes

interface IBaseView : IStringRes, INetworkManager, ICredentialCallback {

    fun showProgressDialog(message: String? = null)

    fun showProgressDialog(@StringRes messageId: Int)

    fun hideProgressDialog()

    fun showToastMessage(message: String, length: Int = Toast.LENGTH_LONG)

    fun showToastMessage(@StringRes message: Int, length: Int = Toast.LENGTH_LONG)

    fun showInfoDialog(message: String)

}
