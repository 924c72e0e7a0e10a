/*
 * Gson parses the server's reply to a device registration into this class: a message, a boolean
 * response flag and the stored registration record. The nested record repeats the device id, type
 * and token and adds server-side ids and timestamps.
 */
package com.fenroro.loyalty.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceRegisterResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("response")
    @Expose
    var response = false

    @SerializedName("notification_user")
    @Expose
    var notificationUser: NotificationUser? = null

    /**
     * Every field is a val and six are private, so Kotlin callers can read only id, fcmToken,
     * createdAt and updatedAt, while Gson still writes all of them by reflection.
     */
    class NotificationUser {
        @SerializedName("id")
        @Expose
        val id: Int? = null

        @SerializedName("device_id")
        @Expose
        private val deviceId: String? = null

        @SerializedName("device_type")
        @Expose
        private val deviceType: String? = null

        @SerializedName("fcm_token")
        @Expose
        val fcmToken: String? = null

        @SerializedName("registration_type")
        @Expose
        private val registrationType: Int? = null

        @SerializedName("registration_id")
        @Expose
        private val registrationId: Int? = null

        @SerializedName("edition_id")
        @Expose
        private val editionId: Int? = null

        @SerializedName("event_id")
        @Expose
        private val eventId: Int? = null

        @SerializedName("created_at")
        @Expose
        val createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        val updatedAt: String? = null
    }
}
