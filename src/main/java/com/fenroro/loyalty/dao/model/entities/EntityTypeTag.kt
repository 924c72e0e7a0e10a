package com.fenroro.loyalty.dao.model.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isChecked is the filter dialog's own state; the server never sends it.
 */
@Parcelize
data class EntityTypeTag(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?,
    var isChecked: Boolean = false
) : Parcelable
