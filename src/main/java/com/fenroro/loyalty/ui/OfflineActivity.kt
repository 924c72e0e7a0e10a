/*
 * Shows a full-screen message passed in through the ERR_MESSAGE extra, over a logo, with a button
 * that closes the screen. The window is styled before super.onCreate, the text is read from the
 * intent and bound at once, and the logo is loaded a little later.
 */
package com.fenroro.loyalty.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.custom.CardButton
import com.fenroro.loyalty.extension.onBindAssetImage
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.StyleUtil

class OfflineActivity : BaseActivity() {

    private var errorMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A translucent status bar lets the primary-colour background show behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        val color = ColorUtil.getAttributeColor(this, R.attr.colorPrimary)
        window.decorView.setBackgroundColor(color)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        // Light status bar mode is requested only when the device is in night mode.
        StyleUtil.statusBarLightMode(this, (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

        /*
        * init data
        * */
        intent?.extras?.let {
            errorMessage = it.getString(ERR_MESSAGE, null)
        }

        /*
        * bind data to view
        * */
        Handler().postDelayed({
            val imgLogo = findViewById<AppCompatImageView>(R.id.img_logo)
            imgLogo.onBindAssetImage("")
        }, 200)


        val text_title = findViewById<AppCompatTextView>(R.id.text_title)
        // With no extra the text is null and the title is left empty.
        text_title.text = errorMessage

        /*
        * init events
        * */
        val btnOk = findViewById<CardButton>(R.id.btn_ok)
        btnOk.setOnClickListener {
            finish()
        }
    }

    companion object {

        const val ERR_MESSAGE = "err_message"
    }
}
