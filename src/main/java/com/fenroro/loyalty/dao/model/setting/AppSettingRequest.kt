/*
 * Request body for app settings: fixed key, secret, user-type and device-class values, and a user
 * state the caller sets.
 */
package com.fenroro.loyalty.dao.model.setting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppSettingRequest {

    @Expose
    @SerializedName("key")
    val key = "YOUR_API_KEY"

    @Expose
    @SerializedName("secret")
    val secret = "YOUR_API_SECRET"

    @Expose
    @SerializedName("user_type")
    val appUser = "APPUSER"

    @Expose
    @SerializedName("device_class")
    val deviceClass = "Android"

    /**
     * Stays null unless set before sending.
     */
    @Expose
    @SerializedName("user_state")
    var userState: String? = null
}
