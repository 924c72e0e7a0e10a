/*
 * Gson-mapped member voucher that is read from JSON and then changed in place by applyMetadata
 * using the reply's metadata. That call rewrites image through the CDN base, reformats expiryDate
 * for display and sets currency, so these three fields hold display values only after it has run.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

data class MemberVoucher(
        @SerializedName(value = "id") var id: Int?,
        @SerializedName(value = "voucher_id") var voucherId: Int?,
        @SerializedName(value = "name") var name: String?,
        @SerializedName(value = "description") var description: String?,
        @SerializedName(value = "partial_redemption") var partialRedemption: Boolean?,
        @SerializedName(value = "value") var value: String?,
        @SerializedName(value = "balance") var balance: String?,
        @SerializedName(value = "bill_point_percentage") var billPointPercentage: String?,
        @SerializedName(value = "image") var image: String?,
        @SerializedName(value = "expiry_date") var expiryDate: String?,
        @SerializedName(value = "is_expired") var isExpired: Boolean?,
        @SerializedName(value = "is_used") var isUsed: Boolean?,
        @SerializedName(value = "status") var status: Boolean?,
        @SerializedName(value = "created_at") var createdAt: String?,
        @SerializedName(value = "entities") var entities: List<EntityInfo>?,
        var currency: String?
) {
    /**
     * If this is never called, image, expiryDate and currency keep whatever Gson set.
     */
    fun applyMetadata(metadata: Metadata?) {
        metadata?.let {
            // Image changes only when both metadata and its cdn are non-null; otherwise the raw
            // value stays.
            it.cdn?.let { cdn ->
                image = StringUtil.getUrl(cdn, image)
            }
        }

        // This runs even when metadata is null, rewriting the service date with the pattern dd MMM
        // yyyy.
        expiryDate = DateTimeUtil.getServiceDateAsString(expiryDate, "dd MMM yyyy")
        // Currency is overwritten here on every call, so a null metadata sets it to null.
        currency = metadata?.currency
    }
}
