/*
 * Gson model of a profile reply that pairs the member record with its metadata, both nullable.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberProfileResponse(
    @SerializedName("data")
    var data: MemberDetail?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
