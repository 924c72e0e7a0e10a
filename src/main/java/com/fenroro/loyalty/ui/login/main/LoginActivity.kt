/*
 * Shows the login landing screen and fills it from the stored app configuration: logo, tagline,
 * background, join and know-more actions, social links and the sign-in button colour. onCreate
 * sets up the window and view model, then handleIntent subscribes to the config, triggers its load
 * and starts the location check. The footer container stays hidden and a progress bar shows until
 * a location callback arrives. If no location can be found or permission is denied,
 * ChangeLocationActivity opens for a result, and onActivityResult either closes this screen or
 * reveals the footer.
 */
package com.fenroro.loyalty.ui.login.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.EJoinAction
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.onBindImage
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.home.ChangeLocationActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.JoinInfoActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.join.program.list.AllProgramActivity
import com.fenroro.loyalty.ui.login.validation.EmailValidationActivity
import com.fenroro.loyalty.utils.NetworkUtil
import com.fenroro.loyalty.utils.StyleUtil

class LoginActivity : BaseActivity() {

    private lateinit var mViewModel: LoginViewModel

    /**
     * Footer holding the login actions. Its visibility also serves as the "location resolved" flag
     * that getCurrentLocation reads.
     */
    private lateinit var mLoginContainer : ConstraintLayout

    private lateinit var mProgressBar : ProgressBar

    /**
     * Receives lastKnownLocation in handleIntent, where it decides between showing the footer at
     * once and starting a fresh lookup.
     */
    private var myLocation: MyLocation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw behind a transparent status bar and keep the screen out of autofill
        window.apply {
            // The autofill flag exists only from API O onward, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
                // statusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need Lollipop; on KitKat
                // only the translucent flag is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.TRANSPARENT
                }
            }
            // Paints the primary colour behind the translucent status bar, so the area under it is
            // coloured before the layout draws.
            decorView.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary))
        }

        super.onCreate(savedInstanceState)

        StyleUtil.statusBarLightMode(this, false)

        // A custom factory is needed because LoginViewModel takes dataManager in its constructor.
        // The unchecked cast holds because only LoginViewModel is requested below.
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel(dataManager) as T
            }
        }).get(LoginViewModel::class.java)

        setContentView(R.layout.activity_main_login)

        mProgressBar = findViewById(R.id.progress_bar)
        // Hidden until onLocationFound or onLocationUpdate makes it visible.
        mLoginContainer = findViewById<ConstraintLayout>(R.id.login_footer_container).apply {
            visibility = View.GONE
        }

        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new one. handleIntent then
        // reruns the full setup, including a new config fetch and location check.
        setIntent(intent)

        handleIntent()
    }

    private fun handleIntent() {
        findViewById<AppCompatButton>(R.id.btn_sign_in).setOnClickListener {
            navigateTo(EmailValidationActivity::class.java)
        }

        // Registered before the fetch, so the value posted by fetchLocalAppConfig reaches
        // onBindView on the main thread.
        mViewModel.appConfig.observe(this, Observer {
            onBindView(it)
        })

        mViewModel.fetchLocalAppConfig()

        // With a cached location the footer shows immediately. Otherwise getCurrentLocation shows
        // the spinner and waits for one of the location callbacks below.
        myLocation = lastKnownLocation
        myLocation?.let {
            onLocationFound(it)
        } ?: getCurrentLocation()
    }

    private fun onBindView(appConfig: AppConfig) {
        // Posting to the container defers the binding to a later pass of the main-thread queue,
        // after the current work finishes.
        mLoginContainer.post {
            with(appConfig) {
                findViewById<AppCompatImageView>(R.id.img_logo)
                    .apply {
                        onBindImage(this, logo)
                    }

                findViewById<AppCompatTextView>(R.id.text_tag_line)
                    .apply {
                        text = tagline
                    }

                findViewById<AppCompatImageView>(R.id.img_bg).apply {
                    onBindImage(this, loginScreenImage)
                }

                val joinAction = appConfig.joinAction

                findViewById<AppCompatButton>(R.id.btn_join)
                    .apply {
                        // When joinAction equals the DO_NOTHING id, the join button is removed
                        // from layout (GONE). The know-more link below only turns INVISIBLE, so it
                        // keeps its space.
                        visibility = if (joinAction.equals(EJoinAction.DO_NOTHING.id)) View.GONE else View.VISIBLE
                        setOnClickListener {
                            // Each branch compares joinAction with one EJoinAction id. A value
                            // matching none of the three leaves the button visible, but a tap does
                            // nothing.
                            when {
                                joinAction == EJoinAction.FORM.id -> {
                                    startActivity(Intent(this@LoginActivity, EnrollFormActivity::class.java))
                                }

                                joinAction == EJoinAction.WEB_PAGE.id -> {
                                    NetworkUtil.openChromeBrowser(this@LoginActivity, appConfig.webPageUrl)
                                }

                                joinAction == EJoinAction.DISPLAY_PROGRAMS.id -> {
                                    startActivity(Intent(this@LoginActivity, AllProgramActivity::class.java))
                                }
                            }
                        }
                    }

                findViewById<AppCompatTextView>(R.id.btn_know_more)
                    .apply {
                        setUnderLine()

                        visibility = if (joinAction.equals(EJoinAction.DO_NOTHING.id)) View.INVISIBLE else View.VISIBLE

                        setOnClickListener {
                            navigateTo(JoinInfoActivity::class.java)
                        }
                    }

                val imgFb = findViewById<AppCompatImageView>(R.id.img_fb)
                val imgIg = findViewById<AppCompatImageView>(R.id.img_ig)
                val imgTwitter = findViewById<AppCompatImageView>(R.id.img_twitter)

                imgFb.apply {
                    // The icon gets a listener and becomes visible only for a non-null, non-empty
                    // link. Otherwise return@apply leaves it in its layout state; for example,
                    // facebookLink = "" skips both steps.
                    var thisUrl = facebookLink?.takeIf { it.isNotEmpty() } ?: return@apply
                    setOnClickListener {
                        openChromeBrowser(this@LoginActivity, thisUrl)
                    }

                    visibility = View.VISIBLE
                }

                imgIg.apply {
                    var thisUrl = instagramLink?.takeIf { it.isNotEmpty() } ?: return@apply
                    setOnClickListener {
                        openChromeBrowser(this@LoginActivity, thisUrl)
                    }

                    visibility = View.VISIBLE
                }

                imgTwitter.apply {
                    var thisUrl = twitterLink?.takeIf { it.isNotEmpty() } ?: return@apply
                    setOnClickListener {
                        openChromeBrowser(this@LoginActivity, thisUrl)
                    }

                    visibility = View.VISIBLE
                }

                findViewById<AppCompatTextView>(R.id.text_follow_us).apply {
                    // Shown when at least one icon ended up visible after the three checks above,
                    // so it must stay after them.
                    visibility = if (imgFb.visibility == View.VISIBLE
                            ||imgIg.visibility == View.VISIBLE
                            ||imgTwitter.visibility == View.VISIBLE
                        ) View.VISIBLE else View.GONE
                }

                // Tints the sign-in button with the colour carried in the config.
                findViewById<AppCompatButton>(R.id.btn_sign_in).setBackgroundColor(primaryColorInt)
            }
        }
    }

    private fun showProgressVisibility(visibility: Boolean) {
        mProgressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun getCurrentLocation() {
        super.getCurrentLocation()
        // The spinner appears only while the footer is still hidden. A lookup restarted after the
        // footer is shown leaves the spinner off.
        showProgressVisibility(mLoginContainer.visibility != View.VISIBLE)
    }

    override fun onLocationFound(location: MyLocation) {
        // The location value is not stored here. Success only reveals the footer and stops the
        // spinner.
        mLoginContainer.visibility = View.VISIBLE
        showProgressVisibility(false)
    }

    override fun onLocationUpdate(location: MyLocation) {
        mLoginContainer.visibility = View.VISIBLE
        showProgressVisibility(false)
    }

    /**
     * Reports the message, then sends the user to ChangeLocationActivity under
     * REQUEST_CHANGE_LOCATION. The outcome returns through onActivityResult.
     */
    override fun onLocationFailed(message: String) {
        Log.d(TAG, "####onLocationFailed - $message")
        showToastMessage(message)

        navigateTo(ChangeLocationActivity::class.java, null, HomePageActivity.REQUEST_CHANGE_LOCATION)
        showProgressVisibility(false)
    }

    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        // A denied permission takes the same path as a failed lookup, so the user can pick a
        // location by hand.
        navigateTo(ChangeLocationActivity::class.java, null, HomePageActivity.REQUEST_CHANGE_LOCATION)
        showProgressVisibility(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "####onActivityResult request -> $requestCode - result -> $resultCode")

        // Only the change-location request is handled. Any result other than RESULT_OK closes the
        // login screen.
        if (requestCode == HomePageActivity.REQUEST_CHANGE_LOCATION) {
            if (resultCode != Activity.RESULT_OK) {
                finish()
            } else {
                val myLocation = data?.extras?.getParcelable<MyLocation>("my_location")

                Log.d(TAG, "####my_location -> $myLocation")

                // A MyLocation under "my_location" reveals the footer. If it is missing, the
                // lookup restarts and can fail again into the same screen.
                when (myLocation) {
                    is MyLocation -> onLocationUpdate(myLocation)
                    else -> getCurrentLocation()
                }
            }
        }
    }

    companion object {
        private const val TAG = "LoginActivity"

        /**
         * Starts login as the root of a cleared task, so earlier screens are dropped. The cast
         * requires context to be an Activity, which is then finished.
         */
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            context.startActivity(intent)
            (context as Activity).finish()
        }
    }
}
