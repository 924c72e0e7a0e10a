/*
 * Resolves each entitlement's image against the CDN and reformats its expiry date for display,
 * changing the items in place, and returns the list or an empty one when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberEntitlementResponse
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

internal object MemberEntitlementsMapper : Function<MemberEntitlementResponse, List<MemberEntitlement>> {
    override fun apply(response: MemberEntitlementResponse): List<MemberEntitlement> {
        val cdn = response.metadata?.cdn
        response.data?.forEach {
            it.image = StringUtil.getUrl(cdn, it.image)
            // The field is overwritten, so the service-format expiry value is gone after this
            // mapping.
            it.expiryDate = DateTimeUtil.getServiceDateAsString(it.expiryDate, "dd MMM yyyy")
        }
        return response.data ?: emptyList()
    }
}
