/*
 * Models a loyalty entitlement that Gson fills from JSON and that moves between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel are a matched pair that write and
 * read fields in one fixed order. Each nullable number, the boolean and the entity list get a
 * presence flag, and nested EntityInfo objects use their own parcel code. applyMetadata is a
 * separate step that rewrites the image using the metadata's cdn value.
 */
package com.fenroro.loyalty.dao.model.entitlement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.utils.StringUtil

data class Entitlement(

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

    @SerializedName("status")
    var status: Boolean?,

    @SerializedName("entities")
    var entities: List<EntityInfo>?
) : Parcelable {

    // Nullable values are preceded by a 1/0 presence flag
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Example: id = 5 writes the ints 1 then 5, while id = null writes only 0, so the reader
        // consumes one int instead of two.
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id!!)
        } else {
            dest.writeInt(0)
        }
        if (entitlementId != null) {
            dest.writeInt(1)
            dest.writeInt(entitlementId!!)
        } else {
            dest.writeInt(0)
        }
        // Strings get no manual flag because Parcel.writeString records null itself and readString
        // returns it.
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(image)
        if (status != null) {
            dest.writeInt(1)
            // After the flag, the boolean goes as an int: true is 1 and false is 0.
            dest.writeInt(if (status == true) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (entities != null) {
            dest.writeInt(1)
            // The count comes before the items so the reader knows how many EntityInfo records to
            // read. An empty list writes flag 1 and size 0 and reads back as an empty list, not
            // null.
            dest.writeInt(entities!!.size)
            entities!!.forEach {
                it.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Entitlement> = object : Parcelable.Creator<Entitlement> {
            override fun createFromParcel(source: Parcel): Entitlement {
                var tempId: Int? = null
                var tempEntitlementId: Int? = null
                var tempName: String? = null
                var tempDescription: String? = null
                var tempImage: String? = null
                var tempStatus: Boolean? = null
                var tempEntities: MutableList<EntityInfo>? = null

                // Reads must follow writeToParcel's exact order, since any mismatch shifts every
                // later field.
                if (source.readInt() != 0) {
                    tempId = source.readInt()
                }
                if (source.readInt() != 0) {
                    tempEntitlementId = source.readInt()
                }

                tempName = source.readString()
                tempDescription = source.readString()
                tempImage = source.readString()
                if (source.readInt() != 0) {
                    tempStatus = if (source.readInt() != 0) true else false
                }
                if (source.readInt() != 0) {
                    val entitiesSize = source.readInt()
                    tempEntities = ArrayList<EntityInfo>(entitiesSize)
                    // The loop runs entitiesSize times and not at all for 0, and i is never used.
                    for (i in entitiesSize downTo 1) {
                        tempEntities.add(EntityInfo.CREATOR.createFromParcel(source))
                    }
                }
                return Entitlement(
                    tempId,
                    tempEntitlementId,
                    tempName,
                    tempDescription,
                    tempImage,
                    tempStatus,
                    tempEntities
                )
            }

            override fun newArray(size: Int): Array<Entitlement?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * If metaData or its cdn is null, image stays unchanged. Each call passes the current image
     * back into StringUtil.getUrl, so a second call works on the already rewritten value.
     */
    fun applyMetadata(metaData: Metadata?) {
        metaData?.cdn?.let {
            image = StringUtil.getUrl(it, image)
        }
    }

}
