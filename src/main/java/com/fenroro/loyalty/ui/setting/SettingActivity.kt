/*
 * Builds the settings screen: a notification switch bound to a stored preference, a row that opens
 * notification settings, and a sign-out row shown only to logged-in users. onCreate reads the
 * stored flag before it attaches the switch listener. When the app config arrives, onLoadAppConfig
 * tints the toolbar, the switch thumb and the icons with primaryColor. Signing out goes through a
 * confirmation dialog that cannot be dismissed, and confirming it calls forceLogOut.
 */
package com.fenroro.loyalty.ui.setting

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.extension.colorizeToolbar
import com.fenroro.loyalty.extension.navigateTo
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.ui.base.BaseActivity
import com.fenroro.loyalty.ui.notification.setting.NotificationSettingActivity
import com.fenroro.loyalty.utils.StyleUtil

class SettingActivity: BaseActivity() {

    private lateinit var switchNotification: SwitchCompat
    private lateinit var layoutNotification: ViewGroup

    /**
     * Acts only on changes made while the switch is pressed by the user, so programmatic isChecked
     * assignments are ignored here.
     */
    private val onCheckedChangedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (!buttonView.isPressed) return@OnCheckedChangeListener

        // When offline, the tap is undone: a switch just turned on is set back to off, a toast
        // explains why, and the stored preference is left as it was.
        if (!isNetworkConnected()) {
            buttonView.isChecked = !isChecked
            showToastMessage(R.string.no_network)
            return@OnCheckedChangeListener
        }

        inValidateRegNotification(isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window background is set before super.onCreate and setContentView, so it is in place
        // before the layout is inflated.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        StyleUtil.statusBarLightMode(this, true)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        layoutNotification = findViewById<ConstraintLayout>(R.id.layout_notification)
        // The row opens the notification setting screen, which also registers the device.
        layoutNotification.setOnClickListener { navigateTo(NotificationSettingActivity::class.java) }
        switchNotification = findViewById(R.id.switch_notification)

        // The switch starts from the stored flag, and the listener is attached only afterwards, so
        // this initial assignment never reaches it.
        val isEnabled = dataManager.sharedPreferenceManager.isNotificationEnabled()
        switchNotification.isChecked = isEnabled
        switchNotification.setOnCheckedChangeListener(onCheckedChangedListener)

        val layoutLogout = findViewById<ConstraintLayout>(R.id.layout_logout)
        // Guests and logged-out users get no logout row at all, not just a disabled one.
        if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
            layoutLogout.visibility = View.VISIBLE
            layoutLogout.setOnClickListener { onClickSignOut() }
        } else {
            layoutLogout.visibility = View.GONE
        }

        initAppConfig()
    }

    override fun onLoadAppConfig(appConfig: AppConfig) {
        super.onLoadAppConfig(appConfig)

        // Posting defers the styling to a later pass of the main thread instead of running it
        // inside this callback; primaryColor is read when the runnable runs.
        findViewById<CoordinatorLayout>(R.id.setting_content).post {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            toolbar.colorizeToolbar(primaryColor)

            // The first state set that matches wins: the thumb is primaryColor when checked, and
            // -state_checked matches when unchecked, which gives grey 400.
            val colorStates = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)),
                intArrayOf(primaryColor,
                ContextCompat.getColor(this, R.color.md_grey_400)) )

            val switchCompat: SwitchCompat = findViewById(R.id.switch_notification)
            switchCompat.thumbTintList = colorStates

            findViewById<AppCompatImageView>(R.id.ic_notification).setImageTintColor(primaryColor)
            findViewById<AppCompatImageView>(R.id.ic_logout).setImageTintColor(primaryColor)
        }
    }

    /**
     * Only records the choice in shared preferences; nothing else is called here.
     */
    private fun inValidateRegNotification(isRegister: Boolean) {
        dataManager.sharedPreferenceManager.setNotificationEnabled(isRegister)
    }

    private fun onClickSignOut() {
        // Confirming calls forceLogOut with an empty string, while Cancel has no listener and only
        // closes the dialog.
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.sign_out)
                .setMessage(R.string.sign_out_message)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    forceLogOut("")
                }
                .setNegativeButton(R.string.cancel, null).create()

        // Back presses and taps outside are both blocked, so the user has to pick one of the two
        // buttons.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

}
