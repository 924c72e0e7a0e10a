package com.fenroro.loyalty.dao.model.entities

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

/**
 * data is mutable so the "All" entry can be put in front of the types.
 */
data class EntityTypeResponse(
    @SerializedName("data")
    var data: MutableList<EntityTypeData>?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
