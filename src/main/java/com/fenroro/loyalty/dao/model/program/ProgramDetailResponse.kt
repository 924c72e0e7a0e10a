/*
 * Wraps a program detail reply: a nullable ProgramInfo under "data" plus response metadata under
 * "metadata".
 */
package com.fenroro.loyalty.dao.model.program

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class ProgramDetailResponse(
    @SerializedName("data") var data: ProgramInfo?,
    @SerializedName("metadata") var metadata: Metadata?
)
