/*
 * Wraps a voucher detail reply: the voucher under "data" together with its metadata.
 */
package com.fenroro.loyalty.dao.model.voucher

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class VoucherDetailResponse(
    @SerializedName("data") var data: Voucher?,
    @SerializedName("metadata") var metadata: Metadata?
)
