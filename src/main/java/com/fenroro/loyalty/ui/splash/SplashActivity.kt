/*
 * Runs the startup flow: it authenticates the app or loads the app config, then routes to login,
 * home or a notification detail. onCreate builds a SplashViewModel through a factory that passes
 * in dataManager and observes its four LiveData outputs. It starts with fetchAppConfig for email
 * logins and authenticateApp otherwise. A successful authentication saves the token as a guest
 * session and then fetches the config. A config failure still moves on if a config loaded on an
 * earlier launch; otherwise an alert closes the screen.
 */
package com.fenroro.loyalty.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.dao.preferences.AppSettingPreference
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.home.HomePageActivity
import com.fenroro.loyalty.ui.login.main.LoginActivity
import com.fenroro.loyalty.ui.notification.NotificationActivity
import com.fenroro.loyalty.ui.notification.detail.NotificationDetailActivity
import com.fenroro.loyalty.utils.ColorUtil

class SplashActivity: BaseActivity(), SplashContract.View {

    lateinit var mSplashViewModel: SplashViewModel
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // The translucent status bar flag is applied only from KitKat on; the window background
        // takes the theme's colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.setBackgroundColor(ColorUtil.getAttributeColor(this, R.attr.colorPrimaryDark))

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        progressBar = findViewById(R.id.progress_bar)

        // The factory ignores the requested class and always builds SplashViewModel, hence the
        // unchecked cast; here it is only ever asked for that class.
        val vmFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T = SplashViewModel(dataManager) as T
        }
        mSplashViewModel = ViewModelProvider(this, vmFactory).get(SplashViewModel::class.java)
        // Auth success leaves the progress bar showing because it goes on to fetchAppConfig, and
        // that call's result or error hides the bar.
        mSplashViewModel.authToken.observe(this, Observer<String> { token ->
            onAuthenticateSuccess(token) })
        mSplashViewModel.appConfig.observe(this, Observer<AppConfig> { appConfig ->
            onAppConfigSuccess()
            progressBarVisibility(false) })
        mSplashViewModel.authError.observe(this, Observer<ApiServiceException> { error ->
            onAuthenticateFailed(error)
            progressBarVisibility(false) })
        mSplashViewModel.appConfigError.observe(this, Observer<ApiServiceException> { error ->
            onAppConfigFailure(error)
            progressBarVisibility(false) })

        progressBarVisibility(true)

        // Email sessions skip authentication and go straight to the config. Every other mode,
        // including no stored mode, authenticates first.
        if (dataManager.sharedPreferenceManager.getUserLoggedInMode() == LoggedInMode.EMAIL.type)
            mSplashViewModel.fetchAppConfig()
        else
            mSplashViewModel.authenticateApp()
    }

    private fun onAuthenticateSuccess(authToken: String) {
        // The token and the GUEST mode are saved before fetchAppConfig is called, so the session
        // is stored before the config request starts.
        dataManager.sharedPreferenceManager.setToken(authToken)
        dataManager.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.GUEST)

        mSplashViewModel.fetchAppConfig()
    }

    private fun onAuthenticateFailed(apiException: ApiServiceException) {
        // Guests go on to the config even when authentication fails; anyone else sees the error,
        // and OK finishes the activity.
        if (dataManager.sharedPreferenceManager.isGuestUser())
            mSplashViewModel.fetchAppConfig()
        else
            showAlertDialog (message = apiException.errorMessage,
                    positiveButton = { _, _ -> finish() })
    }

    private fun onAppConfigSuccess() {
        // Records that a config has loaded at least once; onAppConfigFailure reads this flag to
        // decide whether a later failed request can still proceed.
        AppSettingPreference.getInstance(this).setAppConfigured(true)

        if (dataManager.sharedPreferenceManager.isUserLoggedIn())
            navigateToHome()
        else
            navigateToLogin()
    }

    /**
     * Example: if a config loaded on an earlier launch, a failure now still routes by login state,
     * so a logged-in user goes home. On a first launch with no config, the error is shown and OK
     * finishes the activity.
     */
    override fun onAppConfigFailure(apiException: ApiServiceException) {
        if (AppSettingPreference.getInstance(this).isAppConfigured()) {
            if (dataManager.sharedPreferenceManager.isUserLoggedIn())
                navigateToHome()
            else
                navigateToLogin()
        } else  {
            showAlertDialog (message = apiException.errorMessage,
                    positiveButton = { _, _ -> finish() })
        }
    }

    private fun progressBarVisibility(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun navigateToLogin() {
        LoginActivity.navigateTo(this)
    }

    private fun navigateToHome() {
        // check for user logged in before routing
        if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
            // check if route from notification or not
            val bundle = intent?.extras
            // Only the exact value Notification in the nav_to extra takes the notification branch;
            // a missing extra or any other value goes home.
            val extra = bundle?.getString("nav_to", null)

            /*
                Notification activity
                    |
                Notification detail activity

                Parent stack
                    1. NotificationActivity
             */
            if (extra != "Notification") {
                HomePageActivity.navigateTo(this)
            } else {
                val notificationIntent = Intent(this, NotificationActivity::class.java)
                notificationIntent.putExtra("nav_to", extra)

                // The id extra arrives as a string: "42" gives 42, while a missing or non-numeric
                // value leaves notificationId at 0.
                var notificationId = 0
                try {
                    val notificationData = intent?.extras
                    val notification = notificationData?.getString("id", null)
                    if (notification != null) notificationId = Integer.parseInt(notification)
                } catch (e: Exception) {}

                val detailIntent = Intent(this, NotificationDetailActivity::class.java)
                detailIntent.putExtra("notification_id", notificationId)

                // Builds a back stack of NotificationActivity, plus any parent declared for it,
                // followed by the detail screen, so Back from the detail returns to the
                // notification list.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(notificationIntent)
                        .addNextIntent(detailIntent)
                        .startActivities()

                // Finishes the splash so that Back from the new stack does not return to it.
                this.finish()
            }
        } else {
            LoginActivity.navigateTo(this)
        }
    }

    companion object {
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task before the splash starts,
            // so the flow restarts with nothing beneath it. The context must be an Activity,
            // because it is cast to one to call finish().
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

}
