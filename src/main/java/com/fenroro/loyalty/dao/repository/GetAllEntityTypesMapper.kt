/*
 * Turns an entity-type response into a list for selection. Each image is resolved against the
 * metadata cdn, and an "All" entry with id 0 is put first.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.entities.EntityTypeResponse
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

object GetAllEntityTypesMapper : Function<EntityTypeResponse, List<EntityTypeData>> {
    override fun apply(it: EntityTypeResponse): List<EntityTypeData> {
        val cdn = it.metadata?.cdn
        val response = it.data
        response?.forEach { data -> data.image = StringUtil.getUrl(cdn, data.image) }
        // "All" is added only to a non-empty list, so empty or null data still gives an empty
        // list. add changes the response's own list.
        if (response?.isNotEmpty() == true) {
            response.add(0, EntityTypeData(0, "All"))
        }
        return response ?: emptyList()
    }

}
