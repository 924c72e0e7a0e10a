/*
 * Wraps a list of member entitlements from a Gson-parsed reply, paired with that reply's shared
 * metadata.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberEntitlementResponse(
        @SerializedName("data")
        var data: List<MemberEntitlement>?,
        @SerializedName("metadata")
        var metadata: Metadata?
)
