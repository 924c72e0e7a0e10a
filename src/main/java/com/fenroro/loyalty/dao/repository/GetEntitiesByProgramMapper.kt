/*
 * Builds a checkable entity list for a program filter, with an "All" entry of id 0 first and only
 * entries whose id equals lastSelectedId ticked.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.entities.EntityResponse
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

class GetEntitiesByProgramMapper(private val lastSelectedId: Int) : Function<EntityResponse, List<MasterData>> {

    override fun apply(it: EntityResponse): List<MasterData> {
        // If data is null or the cast fails, response is null and an empty list is returned.
        val response = it.data?.map { info -> MasterData(info.id ?: 0, info.name ?: "", true) } as? MutableList<MasterData>
        if (response?.isNotEmpty() == true) {
            response.add(0, MasterData(0, "All"))
        }
        // With lastSelectedId 0, "All" is checked, and so are entities without an id, since they
        // map to 0.
        response?.forEach { data -> data.isChecked = data.id == lastSelectedId }
        return response ?: emptyList()
    }

}
