/*
 * Extracts the member programs from a program response after applying its metadata to each one.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse

import io.reactivex.functions.Function

internal object MemberProgramInfosMapper : Function<MemberProgramResponse, List<MemberProgramInfo>> {
    override fun apply(response: MemberProgramResponse) : List<MemberProgramInfo> {
        return response.data?.let{
            it.memberPrograms?.forEach {memberProgramInfo ->
                memberProgramInfo.applyMetadata(response.metadata)
            }

            // Null data throws, while data with a null program list yields an empty list, so
            // subscribers see these two cases differently.
            it.memberPrograms ?: emptyList()
        } ?: throw NullPointerException("")
    }
}
