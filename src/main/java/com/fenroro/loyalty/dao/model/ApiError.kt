/*
 * Gson model for an API error body: a message, a status code and lists of error strings grouped by
 * key under "error".
 */
package com.fenroro.loyalty.dao.model

import com.google.gson.annotations.SerializedName

class ApiError {
    @SerializedName("message")

    var message: String? = null
    @SerializedName("status_code")

    var statusCode: Int? = null
    @SerializedName("error")
    var errors: Map<String, List<String>>? = null
}
