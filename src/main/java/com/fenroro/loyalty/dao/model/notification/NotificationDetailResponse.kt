/*
 * Gson wrapper for one notification under data, with its Metadata read from the status_code key.
 */
package com.fenroro.loyalty.dao.model.notification

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class NotificationDetailResponse(
    @SerializedName("data")
    var detail: NotificationDetail?,
    @SerializedName("status_code")
    var metadata: Metadata?
)
