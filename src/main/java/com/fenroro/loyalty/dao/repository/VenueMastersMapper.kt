/*
 * Maps each listed venue to a MasterData of id and name; null data gives an empty list, and a null
 * id throws.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

object VenueMastersMapper : Function<VenueListResponse, List<MasterData>> {
    override fun apply(t: VenueListResponse): List<MasterData> = t.data?.map {
        MasterData(it.id!!, it.name)
    } ?: listOf()
}
