/*
 * Models one voucher that Gson fills from JSON keys and that travels between Android components as
 * a Parcelable. writeToParcel and the private Parcel constructor work as a pair: they must handle
 * the fields in the same order and encoding, or every field after a mismatch is misread.
 * applyMetadata rewrites image and currency on an existing instance from response metadata.
 */
package com.fenroro.loyalty.dao.model.voucher

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.utils.StringUtil

data class Voucher(
    @SerializedName("id") var id: Int?,
    @SerializedName("name") var name: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("partial_redemption") var partialRedemption: Boolean?,
    @SerializedName("bill_point_percentage") var billPointPercentage: String?,
    @SerializedName("value") var value: String?,
    @SerializedName("image") var image: String?,
    @SerializedName("voucher_type") var voucherType: String?,
    @SerializedName("quantity") var quantity: Int?,
    @SerializedName("entities") var entities: MutableList<EntityInfo>?,
    var currency: String?
): Parcelable {

    companion object {
        /**
         * Makes CREATOR a static Java field, which is where Android's Parcelable machinery looks
         * for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Voucher> = Creator()
    }

    class Creator : Parcelable.Creator<Voucher> {
        override fun createFromParcel(source: Parcel): Voucher = Voucher(source)
        override fun newArray(size: Int): Array<Voucher?> = arrayOfNulls(size)
    }

    // Nullable values are preceded by a presence flag (0 = null)
    private constructor(source: Parcel) : this(
        id = if (source.readInt() == 0) null else source.readInt(),
        name = source.readString(),
        description = source.readString(),
        partialRedemption = if (source.readInt() == 0) null else source.readInt() != 0,
        billPointPercentage = source.readString(),
        value = source.readString(),
        image = source.readString(),
        voucherType = source.readString(),
        quantity = if (source.readInt() == 0) null else source.readInt(),
        entities = if (source.readInt() == 0) null else MutableList(source.readInt(), { EntityInfo.CREATOR.createFromParcel(source) } ),
        currency = source.readString()
    )

    fun applyMetadata(metaData: Metadata?) {
        // Image is rebuilt through StringUtil.getUrl only when a non-null CDN is present;
        // otherwise it stays as loaded.
        metaData?.cdn?.let { this.image = StringUtil.getUrl(it, image) }
        // Unlike image, currency is assigned even when metaData is null, which clears it.
        this.currency = metaData?.currency
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Each nullable field is written as a presence flag and then its value: id 7 becomes
            // 1, 7, while null becomes a lone 0.
            id?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
            writeString(name)
            writeString(description)
            partialRedemption?.let {
                writeInt(1)
                // The Boolean is stored as an int after its flag, so false becomes 1, 0.
                writeInt(if (it) 1 else 0)
            } ?: run {
                writeInt(0)
            }
            writeString(billPointPercentage)
            writeString(value)
            writeString(image)
            writeString(voucherType)
            quantity?.let {
                writeInt(1)
                writeInt(it)
            } ?: run {
                writeInt(0)
            }
            entities?.let { values ->
                writeInt(1)
                // The size comes before the entities so the constructor can rebuild a list of that
                // length, reading one EntityInfo.CREATOR entry per element.
                writeInt(values.size)
                values.forEach { entityInf ->
                    entityInf.writeToParcel(parcel, 0)
                }
            } ?: run {
                writeInt(0)
            }
            writeString(currency)
        }
    }
}
