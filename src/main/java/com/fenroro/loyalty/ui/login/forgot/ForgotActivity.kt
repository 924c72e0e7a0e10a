/*
 * Lets a member request a password reset link by email. `onCreate` binds the views, can prefill
 * the address from the launching intent, and then loads the app config so the toolbar and button
 * can be recoloured. A click on the reset button runs `callForgotPassword`, which checks the
 * network, validates the address and shows a progress dialog. It then posts the address as JSON on
 * an IO thread and handles the reply on the main thread. The success reply and each HTTP error
 * code lead to a different alert dialog, and some of them close the activity. Pressing back also
 * needs a confirmation.
 */
package com.fenroro.loyalty.ui.login.forgot

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.network.ApiRetrofit
import com.fenroro.loyalty.network.ApiService
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.ValidationUtil

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class ForgotActivity : BaseActivity() {

    private var mEmail: String? = null

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var tilEmail: TextInputLayout
    private lateinit var editEmail: TextInputEditText
    private lateinit var btnReset: CardButton

    companion object {
        /**
         * Used both as the intent extra key for the prefilled address and as the JSON property
         * name in the reset request body.
         */
        const val EMAIL = "email"
        private const val VERIFICATION = "verification"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)

        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)

        coordinatorLayout = findViewById(R.id.reset_password_content)
        tilEmail = findViewById(R.id.til_email)
        editEmail = findViewById(R.id.edit_email)
        editEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Copies the field text into `mEmail` on every keystroke; the request itself reads
            // `editEmail` directly.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mEmail = s.toString()
            }

        })

        btnReset = findViewById(R.id.btn_reset)
        btnReset.setOnClickListener { callForgotPassword(it) }

        // When the intent has extras but no `EMAIL` entry, `getString` returns the null default,
        // and `setText(null)` leaves the field empty.
        when (intent.extras != null) {
            true -> {
                val bundle = intent.extras
                editEmail.setText(bundle?.getString(EMAIL, null))
            }
            false -> {
                // No Action
            }
        }
        // Called after every view field is assigned, because `onLoadAppConfig` reads the lateinit
        // `coordinatorLayout` and `btnReset`, which would throw if still unset.
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // `post` defers the recolouring to the view's message queue. `primaryColor` and
        // `actionColor` come from `BaseActivity` after `super.onLoadAppConfig`.
        coordinatorLayout.post({
            val toolbar: Toolbar = findViewById(R.id.app_toolbar)
            toolbar.colorizeToolbar(primaryColor)
            btnReset.updateCardBackgroundColor(actionColor)
        })
    }

    private fun callForgotPassword(v: View) {
        hideSoftInput(v)

        // When offline, only a snack bar is shown: no validation runs and no request is sent.
        if (!isNetworkConnected()) {
            showSnackBar(getString(R.string.no_network))
            return
        }

        // Clears any earlier error first, so a corrected address does not keep showing the old
        // message.
        tilEmail.error = null
        val validEmail = editEmail.text.toString()
        // An invalid address puts the error on the layout and returns before the progress dialog
        // opens, so no dialog is left hanging.
        when (!ValidationUtil.validateEmail(validEmail)) {
            true -> {
                tilEmail.error = getString(R.string.err_invalid_email)
                return
            }

            false -> {
                // Nothing
            }
        }

        showProgressDialog(R.string.sending)
        val obj = JsonObject()
        obj.addProperty(EMAIL, validEmail)

        // `subscribeOn` runs the call on the IO scheduler, and `observeOn` delivers both callbacks
        // on the main thread, where they touch dialogs.
        ApiRetrofit.createService(ApiService::class.java)
                .postForgotPassword(obj)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<GenericResponse> {
                    override fun onSuccess(t: GenericResponse) {
                        hideProgressDialog()
                        memberFound(validEmail, t)
                    }

                    // Keeps the request with the activity's other subscriptions in
                    // `compositeDisposable`.
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // Maps failures to dialogs. A 404 shows "account not found" and closes the
                    // activity. A 412 shows the not-verified message with the address filled in. A
                    // 403 shows the inactive message, and both 412 and 403 leave the screen open.
                    // A 503 goes to `offlineMode`. Any other HTTP code, such as 500 or 400, shows
                    // the generic retry message with that code. Non-HTTP errors, such as a dropped
                    // connection, use the generic message with 500.
                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                        when (e is HttpException) {
                            true -> {
                                when (e.code()) {
                                    503 -> offlineMode("App status is in-active, Contact administrator")
                                    404 -> memberNotFound(ApiServiceException(getString(R.string.msg_account_not_found), e.code()))
                                    412 -> {
                                        memberEmailNotVerified(ApiServiceException(getString(R.string.msg_not_verified_account, validEmail), e.code()))
                                    }
                                    403 -> {
                                        memberEmailNotVerified(ApiServiceException(getString(R.string.msg_inactive_account), e.code()))
                                    }
                                    else -> serviceError(ApiServiceException("Something went wrong, Try again", e.code()))
                                }
                            }
                            false -> {
                                serviceError(ApiServiceException("Something went wrong, Try again", 500))
                            }
                        }
                    }
                })
    }

    /**
     * The message uses the address captured at click time, and OK closes the activity.
     */
    private fun memberFound(email: String, response: GenericResponse) {
        showAlertDialog(message = "Password reset link has been sent to $email",
                positiveButton = DialogInterface.OnClickListener { dialogInterface, i ->
                    finish()
                })
    }

    private fun memberNotFound(apiException: ApiServiceException) {
        showAlertDialog(message = apiException.errorMessage,
                positiveButton = DialogInterface.OnClickListener { dialogInterface, i ->
                    finish()
                })
    }

    /**
     * The dialog has no button listener, so the activity stays open for the member to change the
     * address.
     */
    private fun memberEmailNotVerified(apiException: ApiServiceException) {
        hideProgressDialog()
        showAlertDialog(message = apiException.errorMessage)
    }

    /**
     * The empty listener only dismisses the dialog, so the member stays on this screen and can try
     * again.
     */
    private fun serviceError(apiException: ApiServiceException) {
        showAlertDialog(message = apiException.errorMessage,
                positiveButton = DialogInterface.OnClickListener { dialogInterface, i ->
                    // Closing dialog
                })
    }

    /**
     * Forces the snack bar's text to white by looking up its `snackbar_text` view.
     */
    private fun showSnackBar(msg: String) {
        val snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Back navigation happens only through the Yes button, which calls `super.onBackPressed`. The
     * dialog cannot be cancelled by the back key or by touching outside it, so No is the only
     * other way out.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage("Are you sure, Do you want to close it?")
                .setPositiveButton(R.string.yes, { dialog, which ->
                    super.onBackPressed()
                })
                .setNegativeButton(R.string.no, null)
                .create().apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }
}
