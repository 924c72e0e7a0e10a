/*
 * ProgramInfo holds one loyalty program as Gson reads it from JSON keys, and can be passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must stay in
 * exact lockstep. Each nullable Int or Boolean travels as a presence flag (1 or 0), followed by
 * the value only when the flag is 1. Each list travels as a flag, then a size, then each element's
 * own parcel data. applyMetadata rewrites image against a CDN base and fills currency, the one
 * field with no SerializedName, from the supplied metadata.
 */
package com.fenroro.loyalty.dao.model.program

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.utils.StringUtil

/**
 * points is typed as a list of Voucher, like vouchers, and is parcelled with Voucher.CREATOR. The
 * count fields are separate values from the JSON and are not derived from or checked against the
 * list sizes here.
 */
data class ProgramInfo(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("image")
    var image: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("price")
    var price: String?,
    @SerializedName("validity_days")
    var validityDays: Int?,
    @SerializedName("member_self_activation")
    var memberSelfActivation: Boolean?,
    @SerializedName("member_self_enrollment")
    var memberSelfEnrollment: Boolean?,
    @SerializedName("membership_level_id")
    var membershipLevelId: Int?,
    @SerializedName("membership_level")
    var membershipLevel: String?,
    @SerializedName("vouchers_count")
    var vouchersCount: Int?,
    @SerializedName("points_count")
    var pointsCount: Int?,
    @SerializedName("entitlements_count")
    var entitlementsCount: Int?,
    @SerializedName("vouchers")
    var vouchers: MutableList<Voucher>?,
    @SerializedName("points")
    var points: MutableList<Voucher>?,
    @SerializedName("entitlements")
    var entitlements: MutableList<Entitlement>?,
    @SerializedName("total_value")
    var totalValue: String?,
    @SerializedName("total_points")
    var totalPoints: String?,
    @SerializedName("non_member_vouchers_label")
    var nonMemberVoucherLabel: String?,
    @SerializedName("non_member_points_label")
    var nonMemberPointLabel: String?,
    @SerializedName("non_member_entitlements_label")
    var nonMemberEntitlementLabel: String?,
    @SerializedName("free")
    var free: Boolean?,
    var currency: String?
) : Parcelable {

    // The order of writes here is the wire format, so adding, removing or reordering a write
    // without the matching change in createFromParcel shifts every later read. Example: id = 7
    // writes two ints, 1 then 7, while id = null writes only 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.name)
        parcel.writeString(this.image)
        parcel.writeString(this.description)
        parcel.writeString(this.price)
        if (validityDays != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.validityDays!!)
        } else {
            parcel.writeInt(0)
        }
        // Booleans are written as ints: true gives 1,1, false gives 1,0 and null gives 0, so the
        // flag keeps null apart from false.
        if (memberSelfActivation != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (this.memberSelfActivation!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (memberSelfEnrollment != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (this.memberSelfEnrollment!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (membershipLevelId != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.membershipLevelId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.membershipLevel)
        if (vouchersCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.vouchersCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (pointsCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.pointsCount!!)
        } else {
            parcel.writeInt(0)
        }
        if (entitlementsCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.entitlementsCount!!)
        } else {
            parcel.writeInt(0)
        }
        // A null list writes a single 0. An empty list writes 1 then 0, so it comes back empty
        // rather than null. A list of two writes 1, 2 and then both vouchers' data inline, each
        // with flags 0.
        if (vouchers != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.vouchers!!.size)
            vouchers!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (points != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.points!!.size)
            points!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (entitlements != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.entitlements!!.size)
            entitlements!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Strings need no presence flag, because Parcel's writeString and readString carry null
        // themselves.
        parcel.writeString(totalValue)
        parcel.writeString(totalPoints)
        parcel.writeString(nonMemberVoucherLabel)
        parcel.writeString(nonMemberPointLabel)
        parcel.writeString(nonMemberEntitlementLabel)
        if (free != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (free!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(currency)
    }

    // 0 reports no special contents such as file descriptors in the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // If metadata or its cdn is null, image is left as it is. currency is always overwritten, so a
    // null metadata sets it to null.
    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let { cdn ->
            image = StringUtil.getUrl(cdn, image)
        }
        currency = metadata?.currency
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProgramInfo> {
            override fun createFromParcel(parcel: Parcel): ProgramInfo {
                // Kotlin evaluates arguments left to right, so the constructor's parameter order
                // is also the read order and must match writeToParcel. For each nullable value,
                // the first readInt is the flag, and the second is read only when the flag is
                // nonzero.
                return ProgramInfo(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) {
                        // The size read here tells how many Voucher records follow. The loop reads
                        // exactly that many, counting down to 0, so a size of 0 yields an empty
                        // list and all element bytes are consumed before the next field.
                        var size = parcel.readInt()
                        ArrayList<Voucher>(size).also {
                            while (size != 0) {
                                it.add(Voucher.CREATOR.createFromParcel(parcel))
                                size--
                            }
                        }
                    } else null,
                    if (parcel.readInt() != 0) {
                        // points is rebuilt with Voucher.CREATOR, matching how its elements were
                        // written.
                        var size = parcel.readInt()
                        ArrayList<Voucher>(size).also {
                            while (size != 0) {
                                it.add(Voucher.CREATOR.createFromParcel(parcel))
                                size--
                            }
                        }
                    } else null,
                    if (parcel.readInt() != 0) {
                        // Entitlement records are read the same way, with their count first.
                        var size = parcel.readInt()
                        ArrayList<Entitlement>(size).also {
                            while (size != 0) {
                                it.add(Entitlement.CREATOR.createFromParcel(parcel))
                                size--
                            }
                        }
                    } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    parcel.readString()
                )
            }

            // Parcel uses newArray when it reads typed arrays of ProgramInfo, and it receives an
            // array of the requested length filled with nulls.
            override fun newArray(size: Int): Array<ProgramInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
