package com.fenroro.loyalty.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Error body; @Expose keeps the field for parsers that take only exposed fields.
 */
class ErrorResponse {
    @Expose
    @SerializedName("message")
    var message: String? = null
}
