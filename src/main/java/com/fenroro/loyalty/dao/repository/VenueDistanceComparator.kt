/*
 * Orders venue list items by ascending distance, with a null distance sorting first; any other
 * element type fails the cast.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.venue.VenueListResponse

import kotlin.comparisons.compareValues

class VenueDistanceComparator<T> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        return compareValues((o1 as VenueListResponse.Data).distance, (o2 as VenueListResponse.Data).distance)
    }
}
