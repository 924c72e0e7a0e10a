/*
 * Gson model of the home screen payload: a data block with announcements, entity types and venue
 * entries, plus metadata. Announcement also implements Parcelable by hand, so it can be written to
 * a Parcel and rebuilt from one. writeToParcel and the Parcel constructor must handle the fields
 * in the same order. Each nullable Int or Boolean is preceded by a 1/0 presence flag.
 */
package com.fenroro.loyalty.dao.model.home

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.venue.VenueListResponse

data class HomeScreenResponse(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("metadata")
    var metadata: Metadata?
) {
    data class Data(
        @SerializedName("announcements")
        var announcements: List<Announcement>?,
        @SerializedName("entity_types")
        var entityTypes: List<EntityType>?,
        @SerializedName("venues")
        var venues: List<VenueListResponse.Data>?
    ) {
        data class Announcement(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("order")
            var order: Int?,
            @SerializedName("redirect_to_url")
            var redirectToUrl: Boolean?,
            @SerializedName("url")
            var url: String?,
            @SerializedName("image")
            var image: String?
        ):Parcelable{
            /**
             * Reads fields in the order writeToParcel wrote them. A flag of 0 yields null and
             * consumes no value. For example, id=5 arrives as 1,5, while a null order arrives as a
             * single 0.
             */
            constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (id != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(id!!)
                } else parcel.writeInt(0)
                // Strings go in without a flag because writeString and readString carry null
                // themselves.
                parcel.writeString(title)
                parcel.writeString(content)
                if (order != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(order!!)
                } else parcel.writeInt(0)

                // The Boolean is stored as a presence flag and then 1 or 0, so true is 1,1, false
                // is 1,0 and null is 0.
                if (redirectToUrl != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(if (redirectToUrl == true) 1 else 0)
                } else parcel.writeInt(0)

                parcel.writeString(url)
                parcel.writeString(image)
            }

            /**
             * No file descriptors are written, so no content flags are reported.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR because Parcelable looks up a static field by that name to rebuild
             * instances.
             */
            companion object CREATOR : Parcelable.Creator<Announcement> {
                override fun createFromParcel(parcel: Parcel): Announcement {
                    return Announcement(parcel)
                }

                /**
                 * Returns an empty array that the framework fills when it unparcels a list.
                 */
                override fun newArray(size: Int): Array<Announcement?> {
                    return arrayOfNulls(size)
                }
            }

        }
        /**
         * Plain Gson model that, unlike Announcement, has no Parcel support.
         */
        data class EntityType(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("image")
            var image: String?,
            @SerializedName("order")
            var order: Int?
        )
    }
}
