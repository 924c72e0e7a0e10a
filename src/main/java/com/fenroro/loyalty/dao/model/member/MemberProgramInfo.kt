/*
 * Holds a member program's summary fields as parsed by Gson: the same scalar fields as
 * MemberProgramDetail, without the nested lists. Its applyMetadata resolves the image through
 * StringUtil.getUrl with the metadata CDN and rewrites both dates as "dd MMM yyyy" text.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

data class MemberProgramInfo (

        @SerializedName("id")
        var id: Int?,
        @SerializedName("program_id")
        var programId: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("image")
        var image: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("start_time")
        var startTime: String?,
        @SerializedName("end_time")
        var endTime: String?,
        @SerializedName("voucher_balance")
        var voucherBalance: String?,
        @SerializedName("points_balance")
        var pointsBalance: String?,
        @SerializedName("entitlements_count")
        var entitlementsCount: Int?,
        @SerializedName("is_expired")
        var isExpired: Boolean?

) {
    /**
     * These have no SerializedName key and applyMetadata does not set them, so callers fill them
     * in.
     */
    var appLogo: String? = null
    var memberName: String? = null

    /**
     * With null metadata or a null cdn, image keeps its raw value, but the dates are still
     * reformatted.
     */
    fun applyMetadata(metadata: Metadata?){
        metadata?.cdn?.let {
            image = StringUtil.getUrl(it,image)
        }
        startTime = DateTimeUtil.getServiceDateAsString(startTime, "dd MMM yyyy")
        endTime = DateTimeUtil.getServiceDateAsString(endTime, "dd MMM yyyy")
    }

}
