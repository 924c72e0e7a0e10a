/*
 * One page of entity results: the entities and their metadata, each null when absent.
 */
package com.fenroro.loyalty.dao.model.entities

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class EntityResponse(
    @SerializedName("data")
    var data: List<EntityInfo>?,
    @SerializedName("metadata")
    var metadata: Metadata?
)
