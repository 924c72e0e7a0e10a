/*
 * Applies the response metadata to both the member programs and the general programs lists, then
 * returns the whole data object; null data throws NullPointerException.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberProgramResponse

import io.reactivex.functions.Function

internal object MemberProgramsDataMapper : Function<MemberProgramResponse, MemberProgramResponse.Data> {
    override fun apply(response: MemberProgramResponse): MemberProgramResponse.Data {
        return response.data?.let { data ->
            data.memberPrograms?.forEach {
                it.applyMetadata(response.metadata)
            }
            data.programs?.forEach {
                it.applyMetadata(response.metadata)
            }
            data
        } ?: throw NullPointerException("")
    }
}
