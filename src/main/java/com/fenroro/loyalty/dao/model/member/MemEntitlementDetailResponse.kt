/*
 * Wraps a single member entitlement from a Gson-parsed detail reply, together with that reply's
 * metadata.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemEntitlementDetailResponse(
        @SerializedName("data")
        var data: MemberEntitlement?,
        @SerializedName("metadata")
        var metadata: Metadata?
)
