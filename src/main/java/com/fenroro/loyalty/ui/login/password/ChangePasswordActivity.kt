/*
 * Runs a screen where a member types and confirms a new password, then sends it either as a
 * link-based reset or as a direct set for a member id. handleIntent fills email, memberId and
 * deepLinkUrl from a data URI or from extras, and runs from both onCreate and onNewIntent.
 * resetPassword validates the fields and hands the request to ChangePasswordVM, whose success and
 * error LiveData are observed here to close the progress dialog and report the outcome.
 */
package com.fenroro.loyalty.ui.login.password

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NavUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.UpdatePasswordRequest
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.ValidationUtil

import kotlinx.android.synthetic.main.activity_change_password.toolbar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity(), Callback<GenericResponse> {

    private lateinit var mViewModel: ChangePasswordVM
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var editPassword: TextInputEditText
    private lateinit var tilConfirmPassword: TextInputLayout
    private lateinit var editConfirmPassword: TextInputEditText

    private var email: String? = null
    /**
     * Filled from extras only; Bundle.getInt yields 0 when the key is absent.
     */
    private var memberId: Int? = null
    /**
     * When non-null, submitting goes through the link-based reset; handleIntent clears it whenever
     * an intent arrives without a data URI.
     */
    private var deepLinkUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setUpToolbar(toolbar)

        // The factory passes dataManager in; ViewModelProvider hands back the same instance across
        // configuration changes, so a result that arrives after a rotation still reaches the
        // observers.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                ChangePasswordVM(dataManager) as T
        }).get(ChangePasswordVM::class.java)
        coordinatorLayout = findViewById(R.id.change_password_content)

        tilPassword = findViewById(R.id.til_password)
        editPassword = findViewById(R.id.edit_password)
        tilConfirmPassword = findViewById(R.id.til_confirm_password)
        editConfirmPassword = findViewById(R.id.edit_confirm_password)
        editConfirmPassword.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                // IME_NULL covers the Enter key of a hardware keyboard; returning true consumes
                // the action.
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_NULL -> {
                    resetPassword(view)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        findViewById<CardButton>(R.id.btn_reset).setOnClickListener {
            resetPassword(it)
        }

        // After a successful change the screen is left only when the dialog's button calls
        // navigateBack.
        mViewModel.success.observe(this, Observer {
            hideProgressDialog()
            val msg = getString(R.string.msg_pass_reset_success)
            toast(msg)
            showAlertDialog(
                message = getString(R.string.msg_pass_reset_success),
                positiveButton = DialogInterface.OnClickListener { _, _ ->
                    navigateBack()
                })
        })

        mViewModel.error.observe(this, Observer {
            hideProgressDialog()
            showAlertDialog(message =  it.errorMessage)
        })

        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the launching intent and handleIntent
        // would reread old data.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        initAppConfig()
        Log.i("TAG", "####" + intent.getAction())
        // A link with an email query parameter sets email and deepLinkUrl but leaves memberId as
        // it was; an intent with extras and no URI takes both values from extras.
        val uri = intent.data
        if (uri != null) {
            email = uri.getQueryParameter(EMAIL)
            deepLinkUrl = uri.toString()
        } else if (intent != null) {
            val extras = intent.extras
            // A link delivered earlier no longer applies.
            deepLinkUrl = null
            if (extras != null) {
                email = extras.getString(EMAIL, null)
                memberId = extras.getInt(MEMBER_ID)
            }
        }
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // Posted so the tinting runs on the main thread through the view's message queue.
        coordinatorLayout.post {
            toolbar.colorizeToolbar(primaryColor)
            findViewById<CardButton>(R.id.btn_reset).updateCardBackgroundColor(actionColor)
        }
    }

    /**
     * Checks run in order and each failure returns, so one attempt shows at most one field error;
     * for example, an empty password marks the password field and the confirmation is never
     * checked.
     */
    private fun resetPassword(v: View) {
        hideSoftInput(v)
        if (!isNetworkConnected()) {
            showSnackBar(getString(R.string.no_network))
            return
        }
        tilPassword.error = null
        tilConfirmPassword.error = null
        val request = UpdatePasswordRequest()
        request.id = memberId
        request.password = editPassword.text.toString()
        request.confirmPassword = editConfirmPassword.text.toString()

        val password = request.password
        if (password.isNullOrEmpty()) {
            tilPassword.error = getString(R.string.err_pass_validation)
            return
        } else if (!ValidationUtil.isPasswordValid(password)) {
            tilPassword.error = getString(R.string.err_pass_validation)
            return
        }
        val confirmPass = editConfirmPassword.text.toString()
        if (confirmPass.isEmpty()) {
            tilConfirmPassword.error = getString(R.string.err_confirm_pass_empty)
            return
        } else if (password != confirmPass) {
            tilConfirmPassword.error = getString(R.string.err_password_mismatch)
            return
        }

        showProgressDialog(R.string.updating)
        // A stored link selects the reset call carrying the URL; otherwise the request relies on
        // memberId placed in its id.
        if (deepLinkUrl != null) {
            mViewModel.resetPassword(deepLinkUrl!!, request)
        } else {
            mViewModel.setPassword(request)
        }
    }

    private fun showSnackBar(msg: String) {
        val snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Asks before leaving; the dialog ignores the back key and outside taps, so the user must pick
     * yes or no.
     */
    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.msg_form_cancel)
            .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                navigateBack()
            })
            .setNegativeButton(R.string.no, null)
            .create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Calls super.onBackPressed directly, skipping the confirmation override. As task root, for
     * instance when opened from a link in its own task, it goes up to the manifest parent if one
     * is declared instead of just finishing.
     */
    fun navigateBack() {
        Log.d("EmailValidation", "####TaskRoot -> " + isTaskRoot)
        if (isTaskRoot) {
            val intent: Intent? = NavUtils.getParentActivityIntent(this)
            if(intent != null){
                NavUtils.navigateUpTo(this, intent)
            }else{
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Serves as both the extras key and the link's query parameter name; MEMBER_ID is an
         * extras key only.
         */
        const val EMAIL = "email"
        const val MEMBER_ID = "member_id"
    }

    override fun onFailure(call: Call<GenericResponse>, t: Throwable) {

    }

    override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {

    }

}
