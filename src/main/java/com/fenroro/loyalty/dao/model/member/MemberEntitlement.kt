/*
 * Models one member entitlement parsed by Gson, then rewrites its image and expiry date in place
 * using the reply's metadata.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

data class MemberEntitlement(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("entitlement_id")
        var entitlementId: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("image")
        var image: String?,
        @SerializedName("expiry_date")
        var expiryDate: String?,
        @SerializedName("is_expired")
        var isExpired: Boolean?,
        @SerializedName("status")
        var status: Boolean?,
        @SerializedName("entities")
        var entities: List<EntityInfo>?
) {
    /**
     * Mutates this object, so call it once after parsing; calling it again passes the already
     * rewritten values back through the helpers.
     */
    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let {
            image = StringUtil.getUrl(it, image)
        }
        // Runs even when metadata or its cdn is null, and formats the date with the pattern dd MMM
        // yyyy.
        expiryDate = DateTimeUtil.getServiceDateAsString(expiryDate, "dd MMM yyyy")
    }
}
