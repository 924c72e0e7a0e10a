/*
 * Checks a typed email against the membership service and routes the user onward, and also handles
 * verification links delivered to the activity as intent data. The Continue button validates
 * format and network before asking ValidationViewModel to verify the member; its observed response
 * opens the email login screen when a password is set, or offers to send a reset email when it is
 * not. Links arrive through handleIntent, from both onCreate and onNewIntent, and go to verifyLink
 * only when the URI resolves to this activity. Every network call runs on the io scheduler,
 * delivers on the main thread, and registers its Disposable in the inherited compositeDisposable.
 * Failures end in alert dialogs chosen by HTTP status.
 */
package com.fenroro.loyalty.ui.login.validation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NavUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.setEditColorStateList
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.mvvm.VMFactory
import com.fenroro.loyalty.network.ApiRetrofit
import com.fenroro.loyalty.network.ApiService
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.login.email.EmailLoginActivity
import com.fenroro.loyalty.ui.login.password.ChangePasswordActivity
import com.fenroro.loyalty.utils.ValidationUtil

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.net.HttpURLConnection

class EmailValidationActivity : BaseActivity(), ValidationView, Callback<GenericResponse> {

    private lateinit var mViewModel: ValidationViewModel

    private lateinit var btnContinue: CardButton

    private lateinit var editEmail: TextInputEditText
    private lateinit var tilEmail: TextInputLayout


    override fun onCreate(savedInstanceState: Bundle?) {

        // The window background is set before super.onCreate and setContentView, so it is in place
        // before any content is inflated.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_email)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // ViewModelProvider calls the VMFactory lambda only when no ValidationViewModel is stored
        // for this owner yet; the lambda passes this activity as the ValidationView along with
        // dataManager.
        mViewModel = ViewModelProvider(this, VMFactory {
            ValidationViewModel(this, dataManager)
        }).get(ValidationViewModel::class.java)

        mViewModel.response.observe(this@EmailValidationActivity, androidx.lifecycle.Observer { response ->
            hideProgressDialog()

            // A null data or a null flag both fall through to the generic toast below.
            val isPasswordSet = response.data?.isPasswordSet

            if (isPasswordSet != null) {
                if (isPasswordSet) {
                    val intent = Intent(this@EmailValidationActivity, EmailLoginActivity::class.java)
                    val bundle = Bundle()
                    // The email passed to the login screen is the current field text, not the
                    // email returned in the response.
                    bundle.putString("email", editEmail.text.toString())
                    intent.putExtras(bundle)
                    startActivity(intent)

                } else {
                    val alertDialog = AlertDialog.Builder(this@EmailValidationActivity)
                        .setMessage("Your password not set. To set a password, Want to verify your email")
                        .setPositiveButton("Send") { _, _ ->
                            sendResetEmail(response.data?.email ?: "")
                        }
                        .setNegativeButton("Cancel", null)
                        .create()

                    // Neither back nor an outside tap closes the dialog, so the user must pick
                    // Send or Cancel.
                    alertDialog.setCancelable(false)
                    alertDialog.setCanceledOnTouchOutside(false)
                    alertDialog.show()
                }
            } else {
                toast("Something went wrong, Try again")
            }
        })

        // Each error emitted by the view model closes the progress dialog started in
        // onClickContinue.
        mViewModel.errorMessage.observe(this@EmailValidationActivity,
            androidx.lifecycle.Observer {
            hideProgressDialog()
            handleVerificationError(it)
        })

        tilEmail = findViewById(R.id.til_email)
        editEmail = findViewById(R.id.edit_email)

        btnContinue = findViewById<CardButton>(R.id.btn_continue).apply {
            setOnClickListener(this@EmailValidationActivity::onClickContinue)
        }

        editEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val email = s.toString()
                // Only emptiness is checked while typing; the email format is checked on click, so
                // a malformed address can still enable the button.
                btnContinue.isEnabled = email.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Called after editEmail and btnContinue are assigned; the link flow and onLoadAppConfig
        // both rely on these views.
        handleIntent()
    }

    /**
     * Posts {"email": email} to the forgot-password endpoint. Success shows a confirmation whose
     * button does nothing beyond closing it; failure goes through onValidationError with the same
     * email, so a 404, for example, shows the account-not-found message.
     */
    fun sendResetEmail(email: String) {
        showProgressDialog(R.string.sending)
        val json = JsonObject().apply {
            addProperty("email", email)
        }
        val apiService = ApiRetrofit.createService(ApiService::class.java)
        apiService.postForgotPassword(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<GenericResponse> {
                override fun onSuccess(response: GenericResponse) {

                    hideProgressDialog()
                    showAlertDialog(
                        message = "Password reset link has been sent to $email",
                        positiveButton = { _, _ ->

                        }
                    )
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    hideProgressDialog()
                    onValidationError(
                        email,
                        ApiValidationUtil.validateApiException(e as Exception)
                    )
                }
            })

    }

    /**
     * setIntent is needed because handleIntent reads the activity's intent; without it a second
     * link delivered to a running instance would re-read the launching intent instead.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        initAppConfig()
        Log.i("TAG", "####${intent.action}")
        // A launch without data, or with a URI this activity does not handle, only loads the app
        // config and shows the form.
        intent.data?.takeIf { isDeclaredAppLink(it) }?.let { appLinkData ->
            showProgressDialog()
            verifyUser(appLinkData)
        }
    }

    /**
     * Builds an intent with the same action (ACTION_VIEW when the action is null) and URI, limited
     * to this package. It returns true when any matching activity is this class, so a URI claimed
     * only by another activity returns false.
     */
    private fun isDeclaredAppLink(uri: Uri): Boolean {
        val linkIntent = Intent(intent.action ?: Intent.ACTION_VIEW, uri).setPackage(packageName)
        return packageManager.queryIntentActivities(linkIntent, 0)
            .any { it.activityInfo?.name == EmailValidationActivity::class.java.name }
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // The recolor is posted to the content layout and runs later on the main thread; the
        // toolbar and input take the primary color, and the button takes the action color.
        findViewById<ConstraintLayout>(R.id.validate_email_content).post {
            val colorPrimary = appConfig.getPrimaryColorInt()
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.colorizeToolbar(colorPrimary)
            editEmail.setEditColorStateList(colorPrimary)

            btnContinue.updateCardBackgroundColor(
                appConfig.getActionColorInt()
            )
        }
    }

    private fun verifyUser(appLinkData: Uri) {
        // The email comes from the link's "email" query parameter, or "" when the parameter is
        // missing.
        val email = appLinkData.getQueryParameter("email") ?: ""

        val apiService = ApiRetrofit.createService(ApiService::class.java)
        // The full link string is sent with an empty JSON body.
        apiService.verifyLink(appLinkData.toString(), JsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<MemberVerificationResponse> {
                override fun onSuccess(response: MemberVerificationResponse) {

                    hideProgressDialog()
                    val isPasswordSet = response.data?.isPasswordSet

                    if (isPasswordSet != null) {
                        // Password set and not logged in opens login with the link's email.
                        // Password set and logged in confirms, then goes home. No password
                        // confirms, then opens ChangePasswordActivity.
                        if (isPasswordSet) {

                            if (!dataManager.sharedPreferenceManager.isUserLoggedIn) {
                                val intent = Intent(this@EmailValidationActivity, EmailLoginActivity::class.java)
                                val bundle = Bundle()
                                bundle.putString("email", email)
                                intent.putExtras(bundle)
                                startActivity(intent)

                            } else {
                                // Already logged in: confirm, then open the home page
                                AlertDialog.Builder(this@EmailValidationActivity)
                                    .setMessage("Your email is verified")
                                    .setPositiveButton("Ok") { _, _ ->
                                        HomePageActivity.navigateTo(this@EmailValidationActivity)
                                    }
                                    .create().run {
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                        show()
                                    }

                            }

                        } else {

                            AlertDialog.Builder(this@EmailValidationActivity)
                                .setMessage("Your email is verified")
                                .setPositiveButton("Ok") { _, _ ->
                                    val intent = Intent(this@EmailValidationActivity, ChangePasswordActivity::class.java)
                                    val bundle = Bundle().apply {
                                        putString("email", email)
                                        // member_id falls back to 0 when the response carries no
                                        // id.
                                        putInt("member_id", response.data?.id ?: 0)
                                    }
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                }
                                .create()
                                .run {
                                    setCancelable(false)
                                    setCanceledOnTouchOutside(false)
                                    show()
                                }
                        }
                    } else {
                        toast("Something went wrong, Try again")
                        // When the response lacks the password flag, the user sees a toast and
                        // this screen closes.
                        finish()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    hideProgressDialog()
                    onValidationError(
                        email,
                        ApiValidationUtil.validateApiException(e as Exception)
                    )
                }
            })

    }

    /**
     * These Callback overrides only close the progress dialog and log; none of the shown routing
     * goes through them.
     */
    override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
        hideProgressDialog()
        Log.d("ValidateEmail", "####responeCode - ${response.code()}")
    }

    override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
        hideProgressDialog()
        Log.e("Verification", "####${ApiValidationUtil.validateApiException(t as Exception).message}")
    }

    /**
     * Both branches show the exception's errorMessage, so every status code ends in the same kind
     * of alert.
     */
    private fun handleVerificationError(exception: ApiServiceException) {
        if (exception.statusCode != 404) {
            showAlertDialog(message = exception.errorMessage)
        } else {

            showAlertDialog(message = exception.errorMessage)

        }
    }

    /**
     * Steps run in order: hide the keyboard, clear the old field error, check the format, check
     * the network, show progress, then call verifyMember. An early return after a failed check
     * leaves no progress dialog open; after the request starts, the response and errorMessage
     * observers close it.
     */
    private fun onClickContinue(v: View) {
        hideSoftInput(v)
        tilEmail.error = null

        val email = editEmail.text.toString()

        if (!ValidationUtil.validateEmail(email)) {
            tilEmail.error = getString(R.string.err_invalid_email)
            return
        }

        if (!isNetworkConnected()) {
            val message = getString(R.string.no_network)
            toast(message)
            return
        }

        showProgressDialog(null)

        mViewModel.verifyMember(email)
    }

    override fun onValidationError(email: String, apiException: ApiServiceException) {
        hideProgressDialog()

        when (apiException.statusCode) {
            HttpURLConnection.HTTP_NOT_FOUND -> {
                val message = getString(R.string.msg_account_not_found)
                showAlertDialog(message = message)
            }
            HttpURLConnection.HTTP_PRECON_FAILED -> {
                val message = getString(R.string.msg_not_verified_account, email)
                showAlertDialog(message = message)
            }
            HttpURLConnection.HTTP_FORBIDDEN -> {
                //Displays when user is inactive
                val message = getString(R.string.msg_inactive_account)
                showAlertDialog(message = message)
            }
            else -> {
                showAlertDialog(message = "Something went wrong, Try again")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so up and back share the
            // task-root handling below.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        val taskRoot = isTaskRoot
        Log.d("EmailValidation","####TaskRoot -> $taskRoot")
        // At the root of its task, plain back would leave the task, so the activity navigates up
        // to its declared parent when one exists and falls back to default back when none is
        // declared.
        if (taskRoot) {
            NavUtils.getParentActivityIntent(this)?.let { upIntent ->
                NavUtils.navigateUpTo(this, upIntent)
            } ?: super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
