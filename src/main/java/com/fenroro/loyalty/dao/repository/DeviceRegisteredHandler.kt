package com.fenroro.loyalty.dao.repository

import android.util.Log

import com.fenroro.loyalty.dao.model.notification.DeviceRegisterResponse
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager

import io.reactivex.functions.Consumer

class DeviceRegisteredHandler(private val sharedPreferenceManager: SharedPreferenceManager) :
    Consumer<DeviceRegisterResponse> {

    /**
     * Marks the device as registered for any success response, whatever it contains.
     */
    override fun accept(t: DeviceRegisterResponse) {
        Log.d("Notification", "####Device Registration Success")
        sharedPreferenceManager.notificationRegistered = true
    }
}
