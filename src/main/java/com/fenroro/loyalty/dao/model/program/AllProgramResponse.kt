/*
 * Programme list reply: the programmes and their metadata, each null when absent.
 */
package com.fenroro.loyalty.dao.model.program

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class AllProgramResponse(
    @SerializedName("data") var data: List<ProgramInfo>?,
    @SerializedName("metadata") var metadata: Metadata?
)
