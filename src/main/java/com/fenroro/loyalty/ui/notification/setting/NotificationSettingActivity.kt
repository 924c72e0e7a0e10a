/*
 * Settings screen with a notification switch and a reminder switch. The notification switch starts
 * from the stored preference. A user press either reverts at once when offline, or shows a
 * progress dialog and asks DataRepository to register. The stored preference changes only in the
 * success callback, and the failure callback moves the switch back. The reminder switch only logs
 * its state.
 */
package com.fenroro.loyalty.ui.notification.setting

import android.os.Bundle
import android.util.Log
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.repository.DataRepository
import com.fenroro.loyalty.ui.base.BaseActivity

class NotificationSettingActivity : BaseActivity() {
    
    private lateinit var mNotificationRepository: DataRepository
    private var switchNotification: SwitchCompat? = null

    // Only reacts to user presses; reverts the switch when offline
    private val onCheckedChangedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView.isPressed) {
            if (!isNetworkConnected()) {
                // Puts the switch back to the value it had before the tap.
                buttonView.isChecked = !isChecked
                showToastMessage(R.string.no_network)
            } else {
                showProgressDialog(R.string.loading)
                inValidateRegNotification(isChecked)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        mNotificationRepository = DataRepository.getInstance(dataManager)

        val switchNotification = findViewById<SwitchCompat>(R.id.switch_notification)
        // Set before the listener is attached, so loading the stored value triggers nothing.
        switchNotification.isChecked = dataManager.sharedPreferenceManager.isNotificationEnabled
        switchNotification.setOnCheckedChangeListener(onCheckedChangedListener)
        // Kept in the field so the registration callbacks can reset the switch.
        this.switchNotification = switchNotification

        val switchReminder = findViewById<SwitchCompat>(R.id.switch_reminder)
        // Reminder changes are only logged; nothing is stored or sent.
        switchReminder.setOnCheckedChangeListener { buttonView, isChecked -> Log.i(TAG, "####is Reminder Checked - $isChecked" )}

    }


    /**
     * The preference is saved only when registration succeeds; on failure the switch goes back to
     * the stored setting.
     */
    private fun inValidateRegNotification(isChecked: Boolean){
        // The first lambda is the success path and the second the failure path. Each one hides the
        // progress dialog shown by the listener.
        DataRepository.getInstance(dataManager).registerNotificationUser({
            dataManager.sharedPreferenceManager.setNotificationEnabled(isChecked)
            switchNotification?.isChecked = isChecked
            hideProgressDialog()
        }, {
            // For example, switching on (isChecked true) and failing sets the switch back to off,
            // and the preference is left unchanged.
            switchNotification?.isChecked = !isChecked
            hideProgressDialog()
        })
    }

    companion object {
        var TAG = "NotificationSettingActivity"
    }
}
