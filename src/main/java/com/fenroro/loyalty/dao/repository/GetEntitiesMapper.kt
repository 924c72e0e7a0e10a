/*
 * Applies the response metadata to each entity and its venue, then returns the list. It returns an
 * empty list when data is null, so missing data never fails the stream.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityResponse

import io.reactivex.functions.Function

object GetEntitiesMapper : Function<EntityResponse, List<EntityInfo>> {

    override fun apply(it: EntityResponse): List<EntityInfo> {
        it.data?.forEach { info ->
            info.applyMetaData(it.metadata)
            info.venue?.applyMetadata(it.metadata)
        }
        return it.data ?: emptyList()
    }

}
