/*
 * Maps a program detail response to its program, applying the response metadata to the program and
 * to each voucher, point and entitlement, and expanding the vouchers by quantity; null data throws
 * NullPointerException.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.program.ProgramDetailResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.dao.model.voucher.Voucher

import io.reactivex.functions.Function

object SingleProgramMapper : Function<ProgramDetailResponse, ProgramInfo> {
    override fun apply(t: ProgramDetailResponse): ProgramInfo {
        t.data?.run {
            applyMetadata(t.metadata)
            val vouchers = mutableListOf<Voucher>()
            this.vouchers?.forEach {
                it.applyMetadata(t.metadata)
                // A voucher with quantity 3 is added three times as the same object; a null
                // quantity counts as 1, and 0 or less adds none.
                val quantity = it.quantity ?: 1
                for (index in 0 until quantity)
                    vouchers.add(it)
            }
            this.vouchers = vouchers
            this.points?.forEach { point ->
                point.applyMetadata(t.metadata)
            }
            this.entitlements?.forEach { entitlement ->
                entitlement.applyMetadata(t.metadata)
            }
            return this
        }
        throw NullPointerException("")
    }
}
