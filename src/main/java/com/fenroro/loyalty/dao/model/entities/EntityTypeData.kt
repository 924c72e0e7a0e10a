package com.fenroro.loyalty.dao.model.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * An entity type with the tags its entities can be filtered by.
 */
@Parcelize
data class EntityTypeData(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("image")
    var image: String? = null,
    @SerializedName("tags")
    var tags: List<EntityTypeTag>? = null
) : Parcelable
