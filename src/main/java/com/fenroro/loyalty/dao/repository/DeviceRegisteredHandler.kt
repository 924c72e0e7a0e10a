package com.fenroro.loyalty.dao.repository

import android.util.Log

import com.fenroro.loyalty.dao.model.notification.DeviceRegisterResponse
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.utils.DateTimeUtil

import io.reactivex.functions.Consumer

class DeviceRegisteredHandler(private val sharedPreferenceManager: SharedPreferenceManager) :
    Consumer<DeviceRegisterResponse> {

    /**
     * Marks the device as registered for any success response, whatever it contains.
     */
    override fun accept(t: DeviceRegisterResponse) {
        Log.d("Notification", "####Device Registration Success")
        sharedPreferenceManager.isNotificationRegistered = true
        // The registration time is the date notifications are received from; the home screen
        // registers again while it is missing.
        sharedPreferenceManager.putString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE,
            t.notificationUser?.createdAt ?: DateTimeUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"))
    }
}
