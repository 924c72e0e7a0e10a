/*
 * Holds one member program parsed by Gson, with its vouchers, points and entitlements, and readies
 * it for display. After parsing, applyMetadata resolves the image through the metadata CDN and
 * passes the metadata to each nested item. It then splits vouchers into used and available sets
 * and rewrites both dates as "dd MMM yyyy" text.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.ui.benefit.MemberVoucherDataSet
import com.fenroro.loyalty.utils.DateTimeUtil
import com.fenroro.loyalty.utils.StringUtil

data class MemberProgramDetail(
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
    @SerializedName("vouchers")
    var vouchers: List<MemberVoucher>?,
    @SerializedName("points")
    var points: List<MemberVoucher>?,
    @SerializedName("entitlements")
    var entitlements: List<MemberEntitlement>?,
    @SerializedName("is_expired")
    var isExpired: Boolean?
) {
    /**
     * These have no SerializedName key and applyMetadata never sets them, so callers assign them.
     */
    var appLogo: String? = null
    var memberName: String? = null
    /**
     * Only applyMetadata builds this, so it stays null until that call.
     */
    var memberVoucherDataSet: MemberVoucherDataSet? = null

    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let {
            image = StringUtil.getUrl(it, image)
        }
        vouchers?.forEach {
            it.applyMetadata(metadata)
        }

        memberVoucherDataSet = MemberVoucherDataSet().apply {
            // A voucher whose isUsed is null goes in neither list, and a null vouchers list leaves
            // both lists null.
            usedVouchers = vouchers?.filter { it.isUsed == true } as? MutableList<MemberVoucher>
            availableVouchers = vouchers?.filter { it.isUsed == false } as? MutableList<MemberVoucher>
        }

        // Points use the MemberVoucher type too, so they get the same per-item metadata step but
        // are not split.
        points?.forEach {
            it.applyMetadata(metadata)
        }

        entitlements?.forEach {
            it.applyMetadata(metadata)
        }

        // The raw service values are overwritten in place, so after this call these fields hold
        // display text.
        startTime = DateTimeUtil.getServiceDateAsString(startTime, "dd MMM yyyy")
        endTime = DateTimeUtil.getServiceDateAsString(endTime, "dd MMM yyyy")
    }
}
