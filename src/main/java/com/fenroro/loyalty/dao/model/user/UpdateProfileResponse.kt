/*
 * Reply to a profile update, in which the JSON data key maps to the member's details.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class UpdateProfileResponse(
    @SerializedName("data")
    var memberDetail: MemberDetail?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
