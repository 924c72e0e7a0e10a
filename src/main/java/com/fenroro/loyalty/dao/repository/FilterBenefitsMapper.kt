/*
 * Applies the response's metadata to every voucher, point and entitlement in its data, then
 * returns that data, so later RxJava steps get ready-to-use benefit lists.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse

import io.reactivex.functions.Function

object FilterBenefitsMapper : Function<ProgramBenefitResponse, ProgramBenefitResponse.Data> {

    override fun apply(it: ProgramBenefitResponse): ProgramBenefitResponse.Data {
        it.data?.vouchers?.forEach { item -> item.applyMetadata(it.metadata) }
        it.data?.points?.forEach { item -> item.applyMetadata(it.metadata) }
        it.data?.entitlements?.forEach { item -> item.applyMetadata(it.metadata) }
        // A null data block ends the stream with an empty-message NullPointerException; the three
        // loops above do nothing in that case.
        return it.data ?: throw NullPointerException("")
    }

}
