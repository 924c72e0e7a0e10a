/*
 * Applies the response metadata to the program detail and returns it; null data throws
 * NullPointerException, which becomes an error in the calling stream.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberProgramDetail
import com.fenroro.loyalty.dao.model.member.MemberProgramDetailResponse

import io.reactivex.functions.Function

internal object MemberProgramDetailMapper : Function<MemberProgramDetailResponse, MemberProgramDetail> {
    override fun apply(response: MemberProgramDetailResponse): MemberProgramDetail {
        return response.data?.let {
            it.applyMetadata(response.metadata)
            it
        } ?: throw NullPointerException("")
    }
}
