/*
 * Gson-mapped envelope for a member-programs reply, pairing the member's program entries with
 * program details and the shared metadata.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.program.ProgramInfo

data class MemberProgramResponse(
        @SerializedName(value = "data") var data: Data?,
        @SerializedName(value = "metadata") var metadata: Metadata?) {

    /**
     * Both lists are nullable, so a key missing from the JSON leaves null, not an empty list.
     */
    data class Data(
            @SerializedName(value = "member_programs") var memberPrograms: List<MemberProgramInfo>?,
            @SerializedName(value = "programs") var programs: List<ProgramInfo>?
    )
}
