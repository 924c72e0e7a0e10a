/*
 * Builds a member's preferred venue from a venue detail response, copying the venue id and name
 * and passing the metadata CDN value and icon image to StringUtil.getUrl.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse
import com.fenroro.loyalty.utils.StringUtil

import io.reactivex.functions.Function

object PreferredVenueMapper : Function<VenueDetailResponse, MemberDetail.PreferredVenue> {
    /**
     * A null data field throws NullPointerException; null metadata only passes a null CDN value.
     */
    override fun apply(t: VenueDetailResponse): MemberDetail.PreferredVenue =
        t.data!!.let { venueDetail ->
            val metaData = t.metadata
            MemberDetail.PreferredVenue(
                venueDetail.id,
                venueDetail.name,
                StringUtil.getUrl(metaData?.cdn, venueDetail.icon_image)
            )
        }
}
