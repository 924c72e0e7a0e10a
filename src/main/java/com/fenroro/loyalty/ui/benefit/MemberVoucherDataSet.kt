/*
 * Holds two nullable voucher lists, split into available and used vouchers.
 */
package com.fenroro.loyalty.ui.benefit

import com.fenroro.loyalty.dao.model.member.MemberVoucher

class MemberVoucherDataSet {
    var availableVouchers: List<MemberVoucher>? = null
    var usedVouchers: List<MemberVoucher>? = null
}
