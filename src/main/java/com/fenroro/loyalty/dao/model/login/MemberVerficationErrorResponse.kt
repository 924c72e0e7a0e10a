/*
 * Wraps the error message that a member verification call returns under data.message.
 */
package com.fenroro.loyalty.dao.model.login

import com.google.gson.annotations.SerializedName

data class MemberVerficationErrorResponse(
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @SerializedName("message")
        var message: String?
    )
}
