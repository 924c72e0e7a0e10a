/*
 * Shows the about screen: a version label, a toolbar recoloured once the app config arrives, and a
 * caption whose text is turned into a tappable link. onCreate builds the views and then calls
 * initSpan, which sets the caption as spannable text and hands it to makeUrlSpan to attach a link
 * span and a colour span to each match. initAppConfig, from the base class, leads to
 * onLoadAppConfig, where the toolbar is tinted with the inherited primaryColor.
 */
package com.fenroro.loyalty.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.NetworkUtil
import com.fenroro.loyalty.utils.StyleUtil
import java.util.Locale
import java.util.regex.Pattern

class AboutActivity : BaseActivity() {
    /**
     * Kept as a field because initSpan reads it after onCreate has looked it up.
     */
    private lateinit var textLink: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        StyleUtil.statusBarLightMode(this, true)

        /*
        * build view
        * */
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.nav_menu_about_loyalty)
        textLink = findViewById(R.id.text_link)
        val btnVersion = findViewById<AppCompatTextView>(R.id.text_version)
        // Compares two fixed string literals, so the label comes out as "Version 1.0.1" with no
        // suffix.
        btnVersion.text = if ("release" == "debug") {
            String.format(Locale.getDefault(), "Version %s - Debug", "1.0.1")
        } else if ("release" == "staging") {
            String.format(Locale.getDefault(), "Version %s - Staging", "1.0.1")
        } else {
            String.format(Locale.getDefault(), "Version %s", "1.0.1")
        }

        /*
        * init data
        * */
        initSpan()
        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)
        // Posting to the content layout queues the tint on the UI thread behind the view's pending
        // work, by which time the toolbar is in place.
        findViewById<ConstraintLayout>(R.id.about_content).post {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.colorizeToolbar(primaryColor)
        }
    }

    private fun initSpan() {
        // Overrides onClick so a tap opens the page through NetworkUtil instead of URLSpan's own
        // handling.
        val clickPrivacy = object : URLSpan("https://rewards.example/") {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, "https://rewards.example/")
            }
        }
        val linkModel = getString(R.string.caption_link_qinnov)
        // The SPANNABLE buffer type makes the stored text a Spannable, which the cast below
        // depends on; LinkMovementMethod is what passes taps on to the URL span.
        textLink.setText(linkModel, TextView.BufferType.SPANNABLE)
        textLink.movementMethod = LinkMovementMethod.getInstance()
        makeUrlSpan(textLink.text as Spannable, linkModel, clickPrivacy, Color.BLUE)
    }

    private fun makeUrlSpan(spannable: Spannable, content: String, span: URLSpan, color: Int) {

        // Matches the content case-insensitively along with at most one whitespace character on
        // each side; for the text " About us" and content "about us" the match runs from 0 to 9,
        // leading space included.
        val pattern = Pattern.compile("(\\s?(" + content + ")\\s?)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(spannable)

        while (matcher.find()) {
            val startHighlight = matcher.start()
            val endHighlight = matcher.end()

            try {
                spannable.setSpan(span, startHighlight, endHighlight, 0)
                spannable.setSpan(ForegroundColorSpan(color), startHighlight, endHighlight, 0)
                Log.d("UrlSpan",
                        "#### Found Text ->" + spannable.subSequence(startHighlight, endHighlight).toString() +
                                "- Start = " + startHighlight + " - End = " + endHighlight)
            } catch (ex: Exception) {
                // A failed setSpan is logged and the loop goes on to the next match.
                Log.e("UrlSpan", "FindText failed " + ex.message)
            }
        }
    }
}
