/*
 * Takes the points list from a voucher response, resolving each image against the CDN and
 * reformatting expiry dates to dd MMM yyyy, and returns it or an empty list.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.member.MemberVoucherResponse
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

internal object MemberPointsMapper : Function<MemberVoucherResponse, List<MemberVoucher>> {
    override fun apply(response: MemberVoucherResponse): List<MemberVoucher> {
        val cdn = response.metadata?.cdn
        // Only data.points is processed and returned; any vouchers in the same response are left
        // untouched.
        response.data?.points?.forEach {
            it.image = StringUtil.getUrl(cdn, it.image)
            it.expiryDate = DateTimeUtil.getServiceDateAsString(it.expiryDate, "dd MMM yyyy")
        }
        return response.data?.points ?: emptyList()
    }
}
