/*
 * Shows one notification's title, timestamp and HTML body. The detail comes either ready-made as a
 * parcelable extra or, when only a positive id is passed, is fetched through
 * NotificationViewModel, whose LiveData then calls onBindNotificationDetail. With neither, the
 * screen shows a message and finishes. The body is rendered in a WebView that sends tapped
 * http/https links to an external browser, and the toolbar is recoloured once the app config
 * loads.
 */
package com.fenroro.loyalty.ui.notification.detail

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.toast
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.notification.NotificationViewModel
import com.fenroro.loyalty.utils.StyleUtil

class NotificationDetailActivity : BaseActivity(), NotificationDetailContract.View {

    private lateinit var webView: WebView
    private lateinit var textTime: TextView
    private lateinit var textTitle: TextView
    /**
     * Stays 0 when the extra is missing, and any value of 0 or below is treated as "no id" in
     * onCreate.
     */
    private var notificationId: Int = 0
    /**
     * Holds the detail last bound, whether it came from the extra or from the view model.
     */
    private var notificationDetail: NotificationDetail? = null
    private lateinit var mViewModel: NotificationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)

        StyleUtil.statusBarLightMode(this, true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        webView = findViewById(R.id.web_view)
        webView.isVerticalScrollBarEnabled = false
        val webSettings = webView.settings
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // On API 17 and above, embedded media in the message may start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.mediaPlaybackRequiresUserGesture = false
        }
        webView.webChromeClient = WebChromeClient()

        // Web links inside the message are opened in the external browser
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    openChromeBrowser(this@NotificationDetailActivity, url)
                    return true
                }

                return false
            }


            // With a null request the url is null, so the method returns false and the WebView
            // handles the load itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    openChromeBrowser(this@NotificationDetailActivity, url)
                    return true
                }
                return false
            }


        }
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true

        textTime = findViewById(R.id.text_time)
        textTitle = findViewById(R.id.text_title)
        // The factory hands the view model this activity and dataManager. ViewModelProvider runs
        // it only when no instance is kept for this owner, so after recreation the old instance
        // comes back.
        mViewModel =  ViewModelProvider(this, object : ViewModelProvider.Factory{

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T{
                return NotificationViewModel(this@NotificationDetailActivity,dataManager) as T
            }

        }).get(NotificationViewModel::class.java)
        // A view model kept across recreation is handed this activity.
        mViewModel.view = this

        val extra = intent.extras
        // getInt yields 0 for an absent key, which the check below reads as a missing id.
        notificationId = extra?.getInt(NOTIFICATION_ID) ?: 0
        // The parcelable extra wins; the run block executes only when it is absent, because the
        // let branch returns a non-null Unit.
        extra?.getParcelable<NotificationDetail>(NOTIFICATION_DETAIL)?.let {
            onBindNotificationDetail(it)
        } ?: kotlin.run {
            if (notificationId > 0){
                // Observers are registered before fetchNotification, so its result or error
                // reaches this screen. They are bound to the activity lifecycle.
                mViewModel.notification.observe(this, Observer<NotificationDetail>{
                    onBindNotificationDetail(it)
                })
                mViewModel.errorMessage.observe(this, Observer<String>{
                    toast(this,it)
                })
                mViewModel.fetchNotification(notificationId)
            }else{
                showToastMessage("Message not found")
                finish()
            }
        }

        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // Posting to the content view defers coloring the toolbar until that view's message queue
        // runs.
        findViewById<LinearLayout>(R.id.detail_content).post {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            colorizeToolbar(toolbar, primaryColor)
        }
    }

    override fun onBindNotificationDetail(detail: NotificationDetail) {
        this.notificationDetail = detail

        textTitle.text = detail.title

        // A null body becomes an empty page. The content is wrapped in minimal html/body tags and
        // loaded with no base URL.
        val messageContent = detail.messageContent ?: ""
        webView.loadDataWithBaseURL(null, "<html><body>$messageContent</body></html>", "text/html", "UTF-8", null)

        val createdDate = detail.createdDate ?: ""
        val createdTime = detail.createdTime ?: ""
        // Missing parts become empty strings: a null date with time "10:30" shows " 10:30", and
        // both null show a single space.
        textTime.text = "%s %s".format(createdDate, createdTime)

    }

    /**
     * Intent extra keys read in onCreate: a notification id or a whole parcelable detail.
     */
    companion object {
        const val NOTIFICATION_ID = "notification_id"
        const val NOTIFICATION_DETAIL = "notification_detail"
    }
}
