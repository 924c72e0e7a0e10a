/*
 * Prepares entity detail data for display. Its logo, images, menu attachments, tag icons and
 * primary tag icon are resolved against the metadata cdn. Metadata is applied to its vouchers,
 * points, programs, entitlements, related entities and venue. Every step changes the data in
 * place, and each one is skipped when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

object GetEntityDetailMapper : Function<EntityDetailResponse, EntityDetailResponse.Data> {

    override fun apply(it: EntityDetailResponse): EntityDetailResponse.Data {
        val cdn = it.metadata?.cdn
        val response = it.data
        response?.logo = StringUtil.getUrl(cdn, response?.logo)
        it.data?.vouchers?.forEach { data -> data.applyMetadata(it.metadata) }
        it.data?.points?.forEach { data -> data.applyMetadata(it.metadata) }
        it.data?.programs?.forEach { data -> data.applyMetadata(it.metadata) }
        it.data?.entitilements?.forEach { data -> data.applyMetadata(it.metadata) }
        response?.entityImages?.forEach { image -> image.image = StringUtil.getUrl(cdn, image.image) }
        response?.entityMenuServices?.forEach { menu -> menu.attachment = StringUtil.getUrl(cdn, menu.attachment) }
        response?.entityTags?.forEach { tag -> tag.icon = StringUtil.getUrl(cdn, tag.icon) }
        response?.relatedEntities?.forEach { entity -> entity.applyMetaData(it.metadata) }
        response?.entityPrimaryTag?.icon = StringUtil.getUrl(cdn, response?.entityPrimaryTag?.icon)
        response?.venue?.applyMetadata(it.metadata)
        // This throws "Details not found" only after all the null-safe steps above have run
        // without effect, so a missing data block still fails the stream.
        return it.data ?: throw NullPointerException("Details not found")
    }

}
