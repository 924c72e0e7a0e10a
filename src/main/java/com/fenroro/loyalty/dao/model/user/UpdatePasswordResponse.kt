/*
 * Wraps a password-update reply: metadata plus a data part that holds a message and the member's
 * details, all nullable.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class UpdatePasswordResponse(
    @SerializedName("metadata")
    var metadata: Metadata?,
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @SerializedName("message")
        var message: String?,
        @SerializedName("member")
        var member: MemberDetail?
    )
}
