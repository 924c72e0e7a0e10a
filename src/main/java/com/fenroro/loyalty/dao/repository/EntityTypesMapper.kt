/*
 * Rewrites each entity type's image through StringUtil.getUrl with the response's CDN value,
 * changing the items in place before returning them.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.entities.EntityTypeResponse
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

internal object EntityTypesMapper : Function<EntityTypeResponse, List<EntityTypeData>> {
    override fun apply(response: EntityTypeResponse): List<EntityTypeData> {
        val cdn = response.metadata?.cdn
        response.data?.forEach {
            it.image = StringUtil.getUrl(cdn, it.image)
        }
        // Null data yields an empty list rather than an error, unlike the detail mappers, which
        // throw.
        return response.data ?: emptyList()
    }
}
