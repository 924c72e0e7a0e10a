/*
 * Implements the email and password sign-in screen, checking the input locally before handing a
 * MemberLoginRequest to EmailLoginViewModel. The view model reports back through two LiveData
 * streams: detail on success and errorMessage on failure. Each observer closes the progress dialog
 * that onClickSign opened. The email field is prefilled from an intent extra, and the toolbar,
 * field, button and checkbox colours are applied once the app config loads. A terms checkbox must
 * be ticked before any sign-in, and a successful login saves that choice so it stays ticked next
 * time.
 */
package com.fenroro.loyalty.ui.login.email

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.CompoundButtonCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.MemberLoginRequest
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.hideSoftInput
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.setEditColorStateList
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.login.forgot.ForgotActivity
import com.fenroro.loyalty.utils.StyleUtil
import com.fenroro.loyalty.utils.ValidationUtil

class EmailLoginActivity: BaseActivity(), EmailLoginContract.View {
    /**
     * Obtained in onCreate through a custom factory, because EmailLoginViewModel needs dataManager
     * in its constructor.
     */
    private lateinit var mViewModel: EmailLoginViewModel
    private lateinit var emailLoginContent: CoordinatorLayout

    private lateinit var tilEmail: TextInputLayout
    private lateinit var editEmail: TextInputEditText
    private lateinit var tilPassword: TextInputLayout
    private lateinit var editPassword: TextInputEditText
    private lateinit var textForgot: TextView
    private lateinit var btnSignIn: CardButton
    private lateinit var checkTerms: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)
        setUpToolbar(findViewById(R.id.toolbar))
        StyleUtil.statusBarLightMode(this@EmailLoginActivity, true)
        // ViewModelProvider keeps the view model across configuration changes and calls create
        // only when it has no instance yet. The unchecked cast holds because only
        // EmailLoginViewModel is requested.
        this.mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T =
                EmailLoginViewModel(dataManager) as T
        }).get(EmailLoginViewModel::class.java)

        emailLoginContent = findViewById(R.id.email_login_content)
        tilEmail = findViewById(R.id.til_email)
        editEmail = findViewById(R.id.edit_email)
        tilPassword = findViewById(R.id.til_password)
        editPassword = findViewById(R.id.edit_password)
        // IME_NULL covers the Enter key on a hardware keyboard, which reports its key down and key
        // up; only the key down signs in. Returning true consumes the action.
        editPassword.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
                if (event == null || event.action == KeyEvent.ACTION_DOWN) onClickSign(v)
                true
            }else{
                false
            }
        }

        textForgot = findViewById(R.id.text_forgot)
        setUnderLine(textForgot)
        textForgot.setOnClickListener { v ->
            onClickForgot(v)
        }

        btnSignIn = findViewById(R.id.btn_sign_in)
        btnSignIn.setOnClickListener { v -> onClickSign(v) }

        // Any emission on detail counts as a successful login, so it closes the progress dialog
        // opened by onClickSign and leaves the screen.
        mViewModel.detail.observe(this, Observer {
            hideProgressDialog()
            onLoginSuccess()
        })

        val strTerms = getString(R.string.msg_accept_the_terms_of_use)
        checkTerms = findViewById(R.id.check_terms)
        // Restores the saved acceptance, which onLoginSuccess sets to true.
        checkTerms.isChecked = dataManager.sharedPreferenceManager.isTermChecked

        // Underline the "terms of use" part of the message and make it open the terms page
        val spannableString = SpannableString(strTerms)
        val terms = "terms of use"
        // The optional spaces around the phrase let it match in the middle of a sentence as well
        // as at the end.
        val pattern = "(\\s?(${terms})\\s?)"
        val match = Regex(pattern).find(strTerms)
        if(match != null){
            // With "accept the terms of use", the match starts on the space, so adding 1 moves the
            // start to the "t". range.last is inclusive, so adding 1 turns it into the exclusive
            // end that setSpan expects.
            val startIndex = match.range.first + 1
            val endIndex = match.range.last + 1
            spannableString.setSpan(UnderlineSpan(), startIndex, endIndex, 0)
            val clickableSpan = object: ClickableSpan(){
                override fun onClick(widget: View) {
                    openChromeBrowser(this@EmailLoginActivity, "https://www.vendor.example/customer-loyalty-software/")
                }
            }
            spannableString.setSpan(clickableSpan, startIndex, endIndex, 0)
        }

        // Without LinkMovementMethod the ClickableSpan gets no taps, and a tap on the text would
        // only toggle the checkbox.
        checkTerms.movementMethod = LinkMovementMethod.getInstance()
        checkTerms.setText(spannableString, TextView.BufferType.SPANNABLE)

        // A failed login closes the same progress dialog and shows the message in an alert.
        mViewModel?.errorMessage?.observe(this, Observer { message ->
            hideProgressDialog()
            showAlertDialog(message = message)
        })

        handleIntent()
    }

    /**
     * Replaces the stored intent so that handleIntent reads the new email extra rather than the
     * one the activity started with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.intent = intent
        handleIntent()
    }

    private fun handleIntent(){
        // A missing extra yields null, which clears the field.
        editEmail.setText(intent?.getStringExtra(EMAIL))
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        val primaryInt = appConfig.primaryColorInt
        // Queues the recolouring on the view's message queue so it runs on the UI thread after the
        // current work.
        emailLoginContent.post {
            colorizeToolbar(findViewById(R.id.toolbar), primaryInt)
            textForgot.setTextColor(primaryInt)
            btnSignIn.updateCardBackgroundColor(appConfig.actionColorInt)
            editEmail.setEditColorStateList(primaryInt)
            editPassword.setEditColorStateList(primaryInt)
            CompoundButtonCompat.setButtonTintList(checkTerms, ColorStateList.valueOf(primaryInt))
        }
    }

    override fun onLoginSuccess() {
        // Saves the terms acceptance only after a successful login, so a failed attempt does not
        // keep the box ticked next time.
        dataManager.sharedPreferenceManager.isTermChecked = true
        HomePageActivity.navigateTo(this)
    }

    private fun onClickForgot(view: View){
        hideSoftInput(this, view)
        if(!isNetworkConnected()){
            showSnackBar(getString(R.string.no_network))
            return
        }
        val email = editEmail.text.toString()
        val intent = Intent(this, ForgotActivity::class.java)
        // Only a valid address is passed on to prefill the forgot-password screen; otherwise that
        // screen opens empty.
        if(ValidationUtil.validateEmail(email)){
            intent.putExtra(EMAIL, email)
        }
        startActivity(intent)
    }

    /**
     * The checks run in a fixed order: terms, network, email empty, email format, password empty.
     * The first failure returns early. Only a request that passes every check shows the progress
     * dialog and calls memberLogin, whose result arrives through the observers set up in onCreate.
     */
    private fun onClickSign(view: View){
        hideSoftInput(this, view)

        if(!checkTerms.isChecked){
            showAlertDialog(message = "Accept the terms to continue")
            return
        }

        // Clears the errors from the previous attempt so that only the current failure is shown.
        tilEmail.error = null
        tilPassword.error = null

        if(!isNetworkConnected()){
            showAlertDialog(message = getString(R.string.msg_no_connection))
            return
        }

        val request = prepareRequest()
        val email = request.email
        if(email.isNullOrEmpty()){
            tilEmail.error = getString(R.string.err_email_empty)
            return
        }else if(!ValidationUtil.validateEmail(email)){
            tilEmail.error = getString(R.string.err_invalid_email)
            return
        }

        val password = request.password
        if(password.isNullOrEmpty()){
            tilPassword.error = getString(R.string.err_password_empty)
            return
        }

        showProgressDialog(R.string.signing_in)
        mViewModel.memberLogin(request)
    }

    private fun showSnackBar(msg: String){
        val snack = Snackbar.make(emailLoginContent, msg, Snackbar.LENGTH_LONG)
        // Sets the Snackbar text colour to white.
        snack.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)

        snack.show()
    }

    private fun prepareRequest(): MemberLoginRequest{
        // text.toString() gives "" for an empty field, which the isNullOrEmpty checks in
        // onClickSign catch.
        return MemberLoginRequest(editEmail.text.toString(), editPassword.text.toString())
    }

    companion object{
        /**
         * Key for the email extra, read by handleIntent and written on the intent that starts
         * ForgotActivity.
         */
        const val EMAIL: String = "email"
    }
}
