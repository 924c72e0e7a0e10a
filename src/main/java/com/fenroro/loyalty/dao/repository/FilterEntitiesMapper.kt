/*
 * Applies the response metadata to each entity and to its venue when present, then returns the
 * list. Unlike GetEntitiesMapper, null data throws instead of giving an empty list.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityResponse

import io.reactivex.functions.Function

object FilterEntitiesMapper : Function<EntityResponse, List<EntityInfo>> {

    override fun apply(it: EntityResponse): List<EntityInfo> {
        it.data?.forEach { info ->
            info.applyMetaData(it.metadata)
            info.venue?.applyMetadata(it.metadata)
        }
        return it.data ?: throw NullPointerException("")
    }

}
