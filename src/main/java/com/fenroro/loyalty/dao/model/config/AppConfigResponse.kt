/*
 * Gson maps a JSON response's "metadata" and "data" objects into this nullable pair.
 */
package com.fenroro.loyalty.dao.model.config

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class AppConfigResponse(
    @SerializedName("metadata")
    var metadata: Metadata?,

    @SerializedName("data")
    var appConfig: AppConfig?
)
