/*
 * Applies the response metadata to the entitlement and to each of its entities, then returns the
 * entitlement. A null data block throws NullPointerException with an empty message.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.entitlement.EntitlementDetailResponse

import io.reactivex.functions.Function

object GetEntitlementMapper : Function<EntitlementDetailResponse, Entitlement> {

    override fun apply(it: EntitlementDetailResponse): Entitlement {
        it.data?.applyMetadata(it.metadata)
        it.data?.entities?.forEach { info -> info.applyMetaData(it.metadata) }
        return it.data ?: throw NullPointerException("")
    }

}
