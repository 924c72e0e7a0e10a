/*
 * Models a venue list response: each venue can be written to and rebuilt from an Android Parcel,
 * and its image URLs can be resolved against a CDN base taken from the response metadata. The
 * companion mapping step applies that metadata to one venue. When the venue matches the stored
 * preferred venue id, it also saves the resolved icon to shared preferences. The private
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.fenroro.loyalty.dao.model.venue

import android.os.Parcel
import android.os.Parcelable
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.preferences.SharedPreferenceManager
import com.fenroro.loyalty.utils.StringUtil
import kotlinx.android.parcel.Parcelize

data class VenueListResponse(
    var data: List<Data>?,
    var metadata: Metadata?
) {

    data class Data(
        var id: Int? = null,
        var name: String? = null,
        var icon_image: String? = null,
        var description: String? = null,
        var email: String? = null,
        var facebook_page_link: String? = null,
        var images: List<Image>? = null,
        var instagram_link: String? = null,
        var address: String? = null,
        var map_latitude: String? = null,
        var map_longitude: String? = null,
        var order: Int? = null,
        var phone_number: String? = null,
        var twitter_page_link: String? = null,
        var website: String? = null
    ): Parcelable {

        /**
         * Because distance and distanceKm are declared in the class body, they are left out of
         * equals, hashCode, copy and the parcel, so a rebuilt venue starts again at 0.0 and "0km".
         */
        var distance: Double = 0.0
        var distanceKm: String = "0km"

        /**
         * Nullable ints and the image list are read behind a presence flag: a nonzero int means
         * the value follows, and zero means null. For example, id 7 arrives as 1 then 7, while a
         * null id arrives as a lone 0.
         */
        private constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // After the flag comes the element count, then that many entries in list order.
                val size = parcel.readInt()
                ArrayList<Image>(size).apply {
                    repeat(size) {
                        // Each image was written as a single string
                        add(Image(parcel.readString()))
                    }
                }
            } else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        /**
         * icon_image is rewritten through StringUtil.getUrl only when metadata and its cdn are
         * both non-null. Each image receives the metadata and makes the same check itself. A
         * second call passes the already rewritten value to getUrl again.
         */
        fun applyMetadata(metadata: Metadata?) {
            if (metadata?.cdn != null)
                icon_image = StringUtil.getUrl(metadata.cdn!!, icon_image)

            images?.forEach { it.applyMetadata(metadata) }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This mirrors the flag scheme the constructor reads: 1 followed by the value, or a
            // single 0 for null.
            id?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(name)
            parcel.writeString(icon_image)
            parcel.writeString(description)
            parcel.writeString(email)
            parcel.writeString(facebook_page_link)
            // The list is written as the flag, then the size, then each image in order.
            images?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { image ->
                    image.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
            parcel.writeString(instagram_link)
            parcel.writeString(address)
            parcel.writeString(map_latitude)
            parcel.writeString(map_longitude)
            order?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(phone_number)
            parcel.writeString(twitter_page_link)
            parcel.writeString(website)
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up
             * by that name.
             */
            @JvmField
            val CREATOR = object: Parcelable.Creator<Data>{
                override fun createFromParcel(parcel: Parcel): Data = Data(parcel)

                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }


        @Parcelize
        data class Image(
            var image: String?
        ): Parcelable {
            fun applyMetadata(metadata: Metadata?) {
                if (metadata?.cdn != null)
                    image = StringUtil.getUrl(metadata.cdn!!, image)
            }
        }
    }

    companion object {
        /**
         * Metadata is applied before the check, so the logo stored for the preferred venue is the
         * CDN-resolved URL rather than the raw value.
         */
        fun mapping(venue: Data, metadata: Metadata?, sharedPreferenceManager: SharedPreferenceManager) {
            venue.applyMetadata(metadata)
            // Store the logo of the preferred venue
            if (sharedPreferenceManager.getPreferredVenueId() == venue.id) {
                sharedPreferenceManager.setPreferredVenueLogo(venue.icon_image)
            }
        }
    }
}
