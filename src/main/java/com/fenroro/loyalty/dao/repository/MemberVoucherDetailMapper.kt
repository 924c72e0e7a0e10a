/*
 * Applies the response metadata to the voucher and each of its entities, then returns the voucher,
 * throwing NullPointerException with an empty message when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemVoucherDetailResponse
import com.fenroro.loyalty.dao.model.member.MemberVoucher

import io.reactivex.functions.Function

internal object MemberVoucherDetailMapper : Function<MemVoucherDetailResponse, MemberVoucher> {
    override fun apply(response: MemVoucherDetailResponse): MemberVoucher {
        response.data?.applyMetadata(response.metadata)
        response.data?.entities?.forEach {
            it.applyMetaData(response.metadata)
        }
        return response.data ?: throw NullPointerException("")
    }
}
