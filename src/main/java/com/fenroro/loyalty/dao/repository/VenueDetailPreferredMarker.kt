package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse

import io.reactivex.functions.BiFunction

object VenueDetailPreferredMarker : BiFunction<MemberDetail, VenueDetailResponse.Data, VenueDetailResponse.Data> {
    /**
     * Changes venueDetail in place. The flag is set to false whenever the ids differ.
     */
    override fun apply(memberDetail: MemberDetail, venueDetail: VenueDetailResponse.Data): VenueDetailResponse.Data {
        venueDetail.isPreferred = memberDetail.preferredVenueId == venueDetail.id
        return venueDetail
    }
}
