/*
 * Gson-mapped envelope for a member-vouchers reply; its metadata is the type that
 * MemberVoucher.applyMetadata takes to fill image, expiry date and currency.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberVoucherResponse(
        @SerializedName(value = "data") var data: Data?,
        @SerializedName(value = "metadata") var metadata: Metadata?) {

    /**
     * Value and points vouchers share the MemberVoucher type and differ only by JSON key.
     */
    data class Data(
            @SerializedName(value = "value_vouchers") var vouchers: List<MemberVoucher>?,
            @SerializedName(value = "points_vouchers") var points: List<MemberVoucher>?
    )
}
