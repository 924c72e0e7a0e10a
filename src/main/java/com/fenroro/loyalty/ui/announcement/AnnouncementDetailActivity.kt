/*
 * Shows one announcement passed in through the launching intent: its thumbnail, its title and its
 * HTML body rendered in a WebView. onCreate finds the views, sets up the WebView, binds the
 * announcement and then calls initAppConfig; onLoadAppConfig tints the toolbar with the primary
 * color. Tapped http and https links in the body go to openChromeBrowser instead of loading inside
 * the page. With no announcement in the intent, a dialog appears and the activity finishes when
 * its button is tapped, before any view field is assigned.
 */
package com.fenroro.loyalty.ui.announcement

import android.annotation.TargetApi
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.showAlertDialog
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.StyleUtil

/**
 * show announcement detail
 */
class AnnouncementDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which callers put the parcelable announcement read in onCreate.
         */
        const val ANNOUNCEMENT_DETAILS = "announcement_details"
    }

    /**
     * Assigned only by onBindAnnouncementDetail, so it stays null when the extra is missing.
     */
    private var announcementDetail: HomeScreenResponse.Data.Announcement? = null
    /**
     * These lateinit views are assigned only after the null check in onCreate, so on the
     * missing-extra path reading any of them throws.
     */
    private lateinit var imgAnnouncement: ImageView
    private lateinit var textTitle: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        this.window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)
        StyleUtil.statusBarLightMode(this, true)
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)
        val announcementDetail = intent?.extras?.getParcelable<HomeScreenResponse.Data.Announcement>(ANNOUNCEMENT_DETAILS)
        // Returning here skips all view lookups, the binding and initAppConfig, leaving the screen
        // empty behind the dialog.
        if (announcementDetail == null) {
            showAlertDialog(message = "Announcement details not found", positiveButton = DialogInterface.OnClickListener { dialogInterface, i ->
                finish()
            })
            return
        }
        progressBar = findViewById(R.id.progress_bar)
        imgAnnouncement = findViewById(R.id.img_announcement)
        textTitle = findViewById(R.id.text_title)
        webView = findViewById(R.id.web_view)
        webView.isVerticalScrollBarEnabled = false

        val webSettings = webView.settings
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.mediaPlaybackRequiresUserGesture = false
        }

        webView.webViewClient = object : WebViewClient() {

            // Older overload taking a plain string; both overloads apply the same rule, so a
            // change to one must be mirrored in the other.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    openChromeBrowser(this@AnnouncementDetailActivity, url)
                    return true
                }
                return false
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request or url yields null here and falls through to false.
                val url = request?.url?.toString()
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    openChromeBrowser(this@AnnouncementDetailActivity, url)
                    return true
                }
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {

        }
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true

        onBindAnnouncementDetail(announcementDetail)
        // load app config to get primary color
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        val contentView = findViewById<ConstraintLayout>(R.id.detail_content)
        // Posting queues the tint on the content view's message queue, so it runs after this
        // callback returns rather than inside it.
        contentView.post(object : Runnable {
            override fun run() {
                val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
                // primaryColor is not set in this class; it is read from the base activity.
                toolbar.colorizeToolbar(primaryColor)
            }
        })
    }

    private fun onBindAnnouncementDetail(newsDetail: HomeScreenResponse.Data.Announcement) {
        this.announcementDetail = newsDetail
        imgAnnouncement.onBindThumbnailImage(newsDetail.image)
        textTitle.text = newsDetail.title
        val html = StringBuilder()
                .append("<html><body>")
                .append(newsDetail.content ?: "")
                .append("</body></html>")
                .toString()
        // With a null base URL, relative links or image paths inside the content have no base to
        // resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

    }
}
