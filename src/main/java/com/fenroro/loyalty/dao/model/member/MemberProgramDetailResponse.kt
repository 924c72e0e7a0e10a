/*
 * Pairs the program detail payload with the metadata that the detail's applyMetadata needs to
 * resolve image URLs.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberProgramDetailResponse(
    @SerializedName("data")
    var data: MemberProgramDetail?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
