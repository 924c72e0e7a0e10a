package com.fenroro.loyalty.dao.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of calls that only report success; message stays null when the key is missing.
 */
data class GenericResponse(
    @SerializedName("message")
    var message: String?
)
