/*
 * Wraps one member voucher from a Gson-parsed detail reply, paired with the reply's metadata.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemVoucherDetailResponse(
        @SerializedName("data")
        var data: MemberVoucher?,
        @SerializedName("metadata")
        var metadata: Metadata?
)
