/*
 * Gson envelope pairing a notification list from data with a numeric status_code; both stay null
 * when absent.
 */
package com.fenroro.loyalty.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notifications {
    @SerializedName("data")
    @Expose
    var notifications: List<NotificationDetail>? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
