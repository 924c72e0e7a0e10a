/*
 * Applies the response metadata to the member benefit data in place and returns it, throwing
 * NullPointerException with an empty message when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberProgramBenefitResponse

import io.reactivex.functions.Function

object FilterMemberBenefitsMapper : Function<MemberProgramBenefitResponse, MemberProgramBenefitResponse.Data> {

    override fun apply(it: MemberProgramBenefitResponse): MemberProgramBenefitResponse.Data {
        it.data?.applyMetadata(it.metadata)
        return it.data ?: throw NullPointerException("")
    }

}
