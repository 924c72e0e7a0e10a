/*
 * Gson model of the login reply: metadata plus a data block holding a token and the member record,
 * any of which may be null.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberLoginResponse(
        @SerializedName("metadata")
        var metadata: Metadata?,
        @SerializedName("data")
        var data: Data?
) {
    data class Data(
            @SerializedName("token") var token: String?,
            @SerializedName("member") var memberDetail: MemberDetail?
    )
}
