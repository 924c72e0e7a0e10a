package com.fenroro.loyalty.dao.model.program

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.voucher.Voucher

/**
 * The programme benefits that can be used at one entity.
 */
data class ProgramBenefitResponse(
    @SerializedName("data") var data: Data?,
    @SerializedName("metadata") var metadata: Metadata?
) {
    data class Data(
        @SerializedName("vouchers") var vouchers: List<Voucher>?,
        @SerializedName("points") var points: List<Voucher>?,
        @SerializedName("entitlements") var entitlements: List<Entitlement>?
    ) {
        // Section titles, copied from the app config after parsing.
        var nonMemberVoucherLabel: String? = null
        var nonMemberPointLabel: String? = null
        var nonMemberEntitlementLabel: String? = null
    }
}
