/*
 * Gson-serialized request body carrying a device id and token, with device_type always sent as
 * Android.
 */
package com.fenroro.loyalty.dao.model.notification

import com.google.gson.annotations.SerializedName

class DeviceRegisterRequest {
    @SerializedName("device_id")
    var deviceId: String? = null

    @SerializedName("fcm_token")
    var fcmToken: String? = null

    @SerializedName("device_type")
    val deviceType = "Android"
}
