/*
 * Rewrites each entity logo in the response to a full url using the metadata cdn. It passes the
 * same response on, keeping its metadata for later steps.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityResponse
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

object GetEntityDataSetResponseMapper : Function<EntityResponse, EntityResponse> {

    override fun apply(it: EntityResponse): EntityResponse {
        val cdn = it.metadata?.cdn
        it.data?.forEach { data -> data.logo = StringUtil.getUrl(cdn, data.logo) }
        return it
    }

}
