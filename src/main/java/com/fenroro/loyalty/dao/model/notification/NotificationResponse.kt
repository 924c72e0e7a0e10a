/*
 * Gson wrapper for a list of notifications under data, plus Metadata from the metadata key.
 */
package com.fenroro.loyalty.dao.model.notification

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class NotificationResponse(
    @SerializedName("data")
    var data: List<NotificationDetail>?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
