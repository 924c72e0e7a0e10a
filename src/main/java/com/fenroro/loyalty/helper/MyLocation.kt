/*
 * Parcelable coordinates plus address that can be put in bundles; toString prints all three on one
 * line.
 */
package com.fenroro.loyalty.helper

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class MyLocation(
    var latitude: Double,
    var longitude: Double,
    var locationAddress: String
) :
    Parcelable {
    override fun toString(): String {
        return "lat - $latitude -> lng - $longitude -> $locationAddress"
    }
}
