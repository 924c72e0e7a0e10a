/*
 * Request body for sending a verification to an email. Callers set only email, while key, secret
 * and device_class are fixed vals serialized alongside it.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendVerificationRequest {
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("key")
    @Expose
    val key: String = "YOUR_API_KEY"
    @SerializedName("secret")
    @Expose
    val secret: String = "YOUR_API_SECRET"
    @SerializedName("device_class")
    @Expose
    val deviceClass: String = "Android"
}
