/*
 * Applies the response metadata to the entitlement and to each of its entities, then returns that
 * entitlement.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemEntitlementDetailResponse
import com.fenroro.loyalty.dao.model.member.MemberEntitlement

import io.reactivex.functions.Function

internal object MemberEntitlementDetailMapper: Function<MemEntitlementDetailResponse, MemberEntitlement> {
    override fun apply(response: MemEntitlementDetailResponse): MemberEntitlement {
        response.data?.applyMetadata(response.metadata)
        response.data?.entities?.forEach {
            it.applyMetaData(response.metadata)
        }
        // Null data throws NullPointerException with an empty message, which ends the Rx stream
        // with onError instead of emitting a value.
        return response.data ?: throw NullPointerException("")
    }
}
