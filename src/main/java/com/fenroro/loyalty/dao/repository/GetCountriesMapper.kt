/*
 * Maps each country to a MasterData of id and name, using 0 and an empty string for missing
 * fields, and returns an empty list when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.master.CountryResponse
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

object GetCountriesMapper : Function<CountryResponse, List<MasterData>> {
    override fun apply(it: CountryResponse): List<MasterData> {
        return it.data?.map { data ->
            MasterData(
                data.id ?: 0,
                data.name ?: ""
            )
        } ?: emptyList()
    }

}
