/*
 * Models a Gson-parsed member program benefit response whose data block holds a program's
 * vouchers, points and entitlements alongside shared metadata. After parsing, a caller passes the
 * metadata into Data.applyMetadata, which forwards it to each nested voucher, point and
 * entitlement and splits the vouchers into used and available sets.
 */
package com.fenroro.loyalty.dao.model.member

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.ui.benefit.MemberVoucherDataSet

data class MemberProgramBenefitResponse(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("metadata")
    var metadata: Metadata?
) 
{
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("entity_type_id")
        var entityTypeId: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("logo")
        var logo: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("address")
        var address: String?,
        @SerializedName("status")
        var status: Boolean?,
        @SerializedName("map_latitude")
        var mapLatitude: String?,
        @SerializedName("map_longitude")
        var mapLongitude: String?,
        @SerializedName("vouchers")
        var vouchers: List<MemberVoucher>?,
        @SerializedName("entitlements")
        var entitlements: List<MemberEntitlement>?,
        @SerializedName("points")
        var points: List<MemberVoucher>?
    ) {
        /**
         * Stays null until applyMetadata runs, so it reflects the vouchers as they were at that
         * call.
         */
        var memberVoucherDataSet:MemberVoucherDataSet? = null

        fun applyMetadata(metadata: Metadata?){
            vouchers?.let { memberVouchers ->
                memberVouchers?.forEach {memberVoucher ->
                    memberVoucher.applyMetadata(metadata)
                }
            }

            // A voucher whose isUsed is null goes into neither list; with three vouchers flagged
            // true, false and null, each list gets one. If vouchers is null, both lists are null.
            memberVoucherDataSet = MemberVoucherDataSet().apply {
                usedVouchers = vouchers?.filter { it.isUsed == true } as? MutableList<MemberVoucher>
                availableVouchers = vouchers?.filter { it.isUsed == false } as? MutableList<MemberVoucher>
            }

            points?.let { memberVouchers ->
                memberVouchers.forEach {memberVoucher ->
                    memberVoucher.applyMetadata(metadata)
                }
            }

            entitlements?.run {
                this.forEach {
                    it.applyMetadata(metadata)
                }
            }

        }
    }
}
