/*
 * Maps an entity search response to its entity list, calling applyMetaData with the response
 * metadata on each entity and on its venue, if present, then returns that same list.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityResponse

import io.reactivex.functions.Function

object EntitySearchMapper : Function<EntityResponse, List<EntityInfo>> {
    override fun apply(t: EntityResponse): List<EntityInfo> {
        t.data?.run {
            forEach { entityInfo ->
                entityInfo.applyMetaData(t.metadata)
                entityInfo.venue?.applyMetadata(t.metadata)
            }
            return this
        }
        // Reached only when data is null, so a missing list throws rather than yielding an empty
        // result.
        throw NullPointerException("")
    }
}
