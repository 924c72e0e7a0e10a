/*
 * Unwraps a voucher detail response into its voucher, applying the response metadata to the
 * voucher and to each of its entities; a null data field throws NullPointerException.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.dao.model.voucher.VoucherDetailResponse

import io.reactivex.functions.Function

object VoucherDetailMapper : Function<VoucherDetailResponse, Voucher> {
    override fun apply(t: VoucherDetailResponse): Voucher {
        t.data?.run {
            applyMetadata(t.metadata)
            entities?.forEach { entityInfo ->
                entityInfo.applyMetaData(t.metadata)
            }
            return this
        }
        throw NullPointerException("")
    }
}
