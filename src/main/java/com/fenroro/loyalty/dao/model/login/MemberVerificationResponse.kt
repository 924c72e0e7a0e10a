/*
 * Models the member verification reply as metadata plus data holding an id, a QR string, an email
 * and whether a password is set. Only the nested Data is Parcelable, so it can be passed between
 * Android components. Its writeToParcel and Creator must keep the same field order and the same
 * presence flags.
 */
package com.fenroro.loyalty.dao.model.login

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class MemberVerificationResponse(
    @SerializedName("metadata")
    var metadata: Metadata?,
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("qr")
        var qr: String?,
        @SerializedName("email")
        var email: String?,
        @SerializedName("is_password_set")
        var isPasswordSet: Boolean?
    ) : Parcelable {

        // Nullable values are preceded by an int flag telling whether a value follows.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Copied to a local so the smart cast to Int holds, since the property is a mutable
            // var.
            val id = this.id
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeInt(id)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(qr)
            parcel.writeString(email)
            val isPasswordSet = this.isPasswordSet
            if (isPasswordSet != null) {
                parcel.writeInt(1)
                // A Boolean is written as an int after the presence flag: true gives 1, 1 and
                // false gives 1, 0, while null writes only 0.
                parcel.writeInt(if (isPasswordSet) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Reads fields in the order writeToParcel wrote them. A zero flag yields null and
                // reads no further value for that field.
                return Data(
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = Creator()
        }
    }
}
