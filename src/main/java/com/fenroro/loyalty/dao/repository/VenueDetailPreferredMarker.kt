package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse

import io.reactivex.functions.BiFunction

object VenueDetailPreferredMarker : BiFunction<MemberDetail, VenueDetailResponse.Data, VenueDetailResponse.Data> {
    /**
     * Changes t2 in place. The flag is set to false whenever the ids differ.
     */
    override fun apply(t1: MemberDetail, t2: VenueDetailResponse.Data): VenueDetailResponse.Data {
        t2.isPreferred = t1.preferredVenueId == t2.id
        return t2
    }
}
