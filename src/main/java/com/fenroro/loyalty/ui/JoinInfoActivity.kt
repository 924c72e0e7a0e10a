/*
 * Presents the reasons to join: HTML from the app config is shown in a WebView, the join button
 * opens the enrolment form and the other button just closes the screen. A LoginViewModel built
 * with the base class's dataManager supplies the config through LiveData. The observer is
 * registered before fetchLocalAppConfig so that the loaded value reaches onBindView.
 */
package com.fenroro.loyalty.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.join.form.EnrollFormActivity
import com.fenroro.loyalty.ui.login.main.LoginViewModel
import com.fenroro.loyalty.utils.StyleUtil

class JoinInfoActivity : BaseActivity() {

    private lateinit var mViewModel: LoginViewModel

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(Color.WHITE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_info)

        /*
        * build view
        * bind data
        * */
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        StyleUtil.statusBarLightMode(this, true)

        /*
        * init data
        * */
        mViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return LoginViewModel(dataManager) as T
            }
        })[LoginViewModel::class.java]

        // init view events
        findViewById<AppCompatButton>(R.id.btn_join).setOnClickListener {
            val intent = Intent(this, EnrollFormActivity::class.java)
            startActivity(intent)
            // Finishing here keeps this screen out of the back stack once the form is open.
            finish()
        }

        val notNow = findViewById<AppCompatTextView>(R.id.btn_not_now)
        notNow.setUnderLine()
        notNow.setOnClickListener {
            finish()
        }

        webView = findViewById(R.id.web_view)
        webView.isVerticalScrollBarEnabled = false
        val settings = webView.settings
        // Allow JavaScript to open windows
        settings.javaScriptCanOpenWindowsAutomatically = true
        // mediaPlaybackRequiresUserGesture needs API 17; turning it off lets media in the HTML
        // start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.mediaPlaybackRequiresUserGesture = false
        }
        webView.webChromeClient = WebChromeClient()
        settings.setSupportZoom(false)
        settings.builtInZoomControls = true

        // Bound to this activity's lifecycle, so updates arrive only while it is started and each
        // new config re-renders the page.
        mViewModel.appConfig.observe(this) {
            onBindView(it)
        }

        mViewModel.fetchLocalAppConfig()
    }

    private fun onBindView(appConfig: AppConfig) {
        // When whyJoin is null the WebView is left empty. With a base URL the HTML is taken as it
        // is, so a '#' or '%' in it is not read as URL encoding.
        appConfig.whyJoin?.let {
            webView.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
        }
    }
}
