/*
 * Holds one entity record that Gson parses from snake_case JSON keys, with an optional nested
 * venue and primary tag, and lets Android pass it between components as a Parcelable. Parceling
 * writes each field in declaration order, and the Parcel constructor reads them back in that same
 * order, so the two must change together. After parsing, applyMetaData rewrites display fields in
 * place: it passes the logo and the tag's icon through StringUtil.getUrl with the metadata cdn
 * value, and turns the distance into a formatted string.
 */
package com.fenroro.loyalty.dao.model.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.utils.StringUtil
import java.text.DecimalFormat
import java.text.NumberFormat

data class EntityInfo(
    @SerializedName("id")
    var id: Int?,

    @SerializedName("entity_type_id")
    var entityTypeId: Int?,

    @SerializedName("related_to_member")
    var relatedToMember: Boolean?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("logo")
    var logo: String?,

    @SerializedName("description")
    var description: String?,

    @SerializedName("location")
    var location: String?,

    @SerializedName("address")
    var address: String?,

    @SerializedName("bill_point_percentage")
    var billPointPercentage: String?,

    @SerializedName("status")
    var status: Boolean?,

    @SerializedName("map_latitude")
    var mapLatitude: String?,

    @SerializedName("map_longitude")
    var mapLongitude: String?,

    @SerializedName("distance")
    var distance: String?,

    @SerializedName("venue")
    var venue: VenueListResponse.Data?,

    @SerializedName("entity_primary_tag")
    var entityPrimaryTag: EntityPrimaryTag?

) : Parcelable {
    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) VenueListResponse.Data.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) EntityPrimaryTag(parcel) else null
    ) {
    }

    /**
     * Must mirror the Parcel constructor field for field; adding, removing or reordering a write
     * without the matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var to a local lets Kotlin smart-cast it to non-null, which it will not do
        // for a mutable property read directly.
        val idLocal = id
        if (idLocal != null) {
            parcel.writeInt(1)
            parcel.writeInt(idLocal)
        } else {
            parcel.writeInt(0)
        }
        val entityTypeIdLocal = entityTypeId
        if (entityTypeIdLocal != null) {
            parcel.writeInt(1)
            parcel.writeInt(entityTypeIdLocal)
        } else {
            parcel.writeInt(0)
        }
        val relatedToMemberLocal = relatedToMember
        if (relatedToMemberLocal != null) {
            parcel.writeInt(1)
            // A Boolean travels as a flag int followed by 1 for true or 0 for false, so null,
            // false and true stay distinct on the receiving side.
            parcel.writeInt(if (relatedToMemberLocal) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(logo)
        parcel.writeString(description)
        parcel.writeString(location)
        parcel.writeString(address)
        parcel.writeString(billPointPercentage)
        val statusLocal = status
        if (statusLocal != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (statusLocal) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(mapLatitude)
        parcel.writeString(mapLongitude)
        parcel.writeString(distance)
        // After the flag, the venue writes its own body; the constructor reads it back through
        // VenueListResponse.Data.CREATOR only when the flag is non-zero.
        venue?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        // This uses the same flag scheme, and the body is read back by calling EntityPrimaryTag's
        // Parcel constructor directly.
        entityPrimaryTag?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    // describe Contents
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable lookup expects a static field named CREATOR, and naming the companion
     * object this way provides it.
     */
    companion object CREATOR : Parcelable.Creator<EntityInfo> {
        override fun createFromParcel(parcel: Parcel): EntityInfo {
            return EntityInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<EntityInfo?> {
            return arrayOfNulls(size)
        }
    }

    // Resolves CDN URLs and formats the distance with two decimals and a " km" suffix
    fun applyMetaData(metadata: Metadata?) {
        logo = StringUtil.getUrl(metadata?.cdn, logo)


        // getInstance uses the default locale, so separators follow the device: 1234.5 gives
        // "1,234.50 km" in an English locale and "1.234,50 km" in a German one.
        val nf: NumberFormat = DecimalFormat.getInstance()
        nf.maximumFractionDigits = 2
        nf.minimumFractionDigits = 2

        val decimalFormat: DecimalFormat = nf as DecimalFormat
        val decimalFormatSymbols = decimalFormat.decimalFormatSymbols
        decimalFormatSymbols.currencySymbol = null

        // A missing or non-numeric distance falls back to 0.0, so null or "abc" ends as "0.00 km",
        // while "3.456" becomes "3.46 km". The result carries the " km" suffix and no longer
        // parses, so a second call would turn it into "0.00 km"; call this once per parsed object.
        val temp = distance?.toDoubleOrNull() ?: 0.0
        distance = nf.format(temp) + " km"

        entityPrimaryTag?.applyMetaData(metadata)
    }

    /**
     * Uses the same presence-flag scheme as the outer class, but status here is an Int written
     * as-is rather than a Boolean.
     */
    data class EntityPrimaryTag(
        @SerializedName("id")
        var id: Int?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("entity_type_id")
        var entityTypeId: Int?,

        @SerializedName("status")
        var status: Int?,

        @SerializedName("created_at")
        var createdAt: String?,

        @SerializedName("updated_at")
        var updatedAt: String?,

        @SerializedName("icon")
        var icon: String?

    ) : Parcelable {

        /**
         * Reads in this order: id flag and value, name, entityTypeId flag and value, status flag
         * and value, then createdAt, updatedAt and icon.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val idLocal = id
            if (idLocal != null) {
                parcel.writeInt(1)
                parcel.writeInt(idLocal)
            } else {
                parcel.writeInt(0)
            }

            parcel.writeString(name)

            val entityTypeIdLocal = entityTypeId
            if (entityTypeIdLocal != null) {
                parcel.writeInt(1)
                parcel.writeInt(entityTypeIdLocal)
            } else {
                parcel.writeInt(0)
            }

            val statusLocal = status
            if (statusLocal != null) {
                parcel.writeInt(1)
                parcel.writeInt(statusLocal)
            } else {
                parcel.writeInt(0)
            }

            parcel.writeString(createdAt)
            parcel.writeString(updatedAt)
            parcel.writeString(icon)
        }

        override fun describeContents(): Int {
            return 0
        }


        companion object CREATOR : Parcelable.Creator<EntityPrimaryTag> {
            override fun createFromParcel(parcel: Parcel): EntityPrimaryTag {
                return EntityPrimaryTag(parcel)
            }

            override fun newArray(size: Int): Array<EntityPrimaryTag?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The outer logo goes to getUrl even when the cdn is null, but icon stays untouched when
         * either metadata or its cdn is missing.
         */
        fun applyMetaData(metadata: Metadata?) {
            metadata?.let {
                metadata.cdn?.let {cdn->
                    icon = StringUtil.getUrl(cdn, icon)
                }
            }
        }

    }
}
