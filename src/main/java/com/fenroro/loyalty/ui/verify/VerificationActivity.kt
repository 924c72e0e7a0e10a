/*
 * Shows the result of an email-verification link by sending the link URI that opened the activity
 * to the server and switching the screen to a success or failure layout from the reply. onCreate
 * styles the window, finds the views and picks the button's label and target from the stored login
 * flag, then handleIntent starts the request. onNewIntent repeats the request for a link that
 * arrives while the screen is already open. The activity is its own Retrofit callback, so
 * onResponse and onFailure hide the progress bar and bind one of the two states.
 */
package com.fenroro.loyalty.ui.verify

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.user.MemberLoginResponse
import com.fenroro.loyalty.network.ApiRetrofit
import com.fenroro.loyalty.network.ApiService
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.login.email.EmailLoginActivity
import com.fenroro.loyalty.utils.DrawableUtil

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationActivity : BaseActivity(), Callback<MemberLoginResponse> {

    private var textSubTitle: TextView? = null
    private var imgIcon: ImageView? = null
    private var textTitle: TextView? = null
    private var verificationContainer: ViewGroup? = null
    private var btnClick: Button? = null
    /**
     * Read once in onCreate, so a login or logout made while this screen is open does not change
     * the button's action.
     */
    private var userLoggedIn: Boolean = false
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is styled before super.onCreate and setContentView. Setting statusBarColor
        // needs API 21, hence the version guard, while the white decor background is set on every
        // version.
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
            window.decorView.setBackgroundColor(Color.WHITE)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        verificationContainer = findViewById(R.id.verify_container)
        imgIcon = findViewById(R.id.img_icon)
        textTitle = findViewById(R.id.text_title)
        textSubTitle = findViewById(R.id.text_sub_title)
        userLoggedIn = dataManager.sharedPreferenceManager.isUserLoggedIn

        // Logged-in users get an OK button that opens the home page, and everyone else gets Sign
        // in, which opens the login flow.
        btnClick = findViewById<AppCompatButton>(R.id.btn_click).apply {
            if (userLoggedIn) {
                text = getString(R.string.ok)
                setOnClickListener { navigateToHome() }
            } else {
                text = getString(R.string.sign_in)
                setOnClickListener { navigateToLogin() }
            }
        }

        progressBar = findViewById(R.id.progress_bar)

        // Called only after every view is found, because the reply handlers update those views
        // through safe calls and would otherwise silently skip the update.
        handleIntent()
    }

    private fun navigateToHome() {
        HomePageActivity.navigateTo(this)
    }

    private fun navigateToLogin() {
        // addNextIntentWithParentStack puts EmailLoginActivity on top of the parent chain declared
        // for it, and finish removes this screen so Back does not return here.
        TaskStackBuilder.create(this).addNextIntentWithParentStack(Intent(this, EmailLoginActivity::class.java)).startActivities()
        finish()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //handle intent when activity already running
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        // The link from the verification e-mail is posted back as it is.
        intent?.data?.let { ApiRetrofit.createService(ApiService::class.java).verifyEmail(it.toString(), JsonObject()).enqueue(this) }
    }

    override fun onResponse(call: Call<MemberLoginResponse>, response: Response<MemberLoginResponse>) {
        progressBar?.visibility = View.GONE
        verificationContainer?.visibility = View.VISIBLE
        // Both a 2xx reply and HTTP 410 bind the success state, and any other status, such as 400
        // or 500, binds the failure state.
        when {
            response.isSuccessful -> onBindSuccessState()
            response.code() == 410 -> onBindSuccessState()
            else -> onBindFailedState()
        }
    }

    /**
     * Does nothing if the container was not found, and the button keeps the label and action
     * chosen in onCreate.
     */
    private fun onBindSuccessState() {
        verificationContainer?.let {
            textTitle?.text = getString(R.string.verified_successfully)
            textSubTitle?.text = getString(R.string.msg_email_verified)
            imgIcon?.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(this, R.color.md_green_500))
            imgIcon?.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp))
            it.visibility = View.VISIBLE
        }
    }

    private fun onBindFailedState() {
        verificationContainer?.let {
            textTitle?.text = it.context.getString(R.string.error_verify_title)
            textSubTitle?.text = it.context.getString(R.string.err_verify_sub_title)
            imgIcon?.background = DrawableUtil.getOvalShapeDrawable(ContextCompat.getColor(this, R.color.color_warning))
            imgIcon?.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_warning_24dp))
            // Only the label becomes OK. The click listener from onCreate is kept, so a signed-out
            // user still goes to login.
            btnClick?.text = it.context.getString(R.string.ok)
            it.visibility = View.VISIBLE
        }
    }

    override fun onFailure(call: Call<MemberLoginResponse>, t: Throwable) {
        progressBar?.visibility = View.GONE
        // Reached when no HTTP reply arrives. The exception goes through ApiValidationUtil only to
        // build the logged message, and the screen then shows the same failure state as a rejected
        // reply.
        Log.e("Verification", "####" + ApiValidationUtil.validateApiException(t as Exception).message)
        onBindFailedState()
    }
}
