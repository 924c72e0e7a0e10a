/*
 * Support reply carrying only a nullable "message" string.
 */
package com.fenroro.loyalty.dao.model.support

import com.google.gson.annotations.SerializedName

data class PostAppSupportResponse(

    @SerializedName("message")
    var message: String?

)
