/*
 * Resolves each voucher's image against the CDN and reformats its expiry date, then splits the
 * vouchers into used and available lists on a new MemberVoucherDataSet.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.member.MemberVoucherResponse
import com.fenroro.loyalty.ui.benefit.MemberVoucherDataSet
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

internal object MemberVoucherDataSetMapper : Function<MemberVoucherResponse, MemberVoucherDataSet> {
    override fun apply(response: MemberVoucherResponse): MemberVoucherDataSet {
        val cdn = response.metadata?.cdn
        response.data?.vouchers?.forEach {
            it.image = StringUtil.getUrl(cdn, it.image)
            it.expiryDate = DateTimeUtil.getServiceDateAsString(it.expiryDate, "dd MMM yyyy")
        }
        return MemberVoucherDataSet().apply {
            // isUsed is compared with true and with false, so a voucher whose isUsed is null lands
            // in neither list; null data or vouchers leave both lists null.
            usedVouchers = response.data?.vouchers?.filter { it.isUsed == true } as? MutableList<MemberVoucher>
            availableVouchers = response.data?.vouchers?.filter { it.isUsed == false } as? MutableList<MemberVoucher>
        }
    }
}
