/*
 * Carries a photo's id, title and thumbnail address through a Parcel, writing and reading the
 * fields in the same fixed order.
 */
package com.fenroro.loyalty.ui.entity.detail

import android.os.Parcel
import android.os.Parcelable

data class PhotoDetail(val id: Int?, var title: String?, var thumbnailImage: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A presence flag precedes the nullable id
        if (id != null) {
            // For example, id 7 is written as the ints 1 and 7, and a null id as the single int 0.
            dest.writeInt(1)
            dest.writeInt(id)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(title)
        dest.writeString(thumbnailImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoDetail> {
            override fun createFromParcel(source: Parcel): PhotoDetail {
                // Kotlin evaluates arguments left to right, so the flag and id are read before
                // title and thumbnailImage, matching the write order.
                return PhotoDetail(
                    if (source.readInt() != 0) source.readInt() else null,
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<PhotoDetail?> {
                return arrayOfNulls(size)
            }
        }
    }


}
