/*
 * Turns each marital status into a MasterData of id and name in list order, the same shape
 * GendersMapper produces; a missing id maps to 0.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

internal object MaritalStatusMapper : Function<List<MaritalStatus>, List<MasterData>> {
    override fun apply(maritalStatusDataset: List<MaritalStatus>): List<MasterData> {
        return maritalStatusDataset.indices.map {
            MasterData(maritalStatusDataset[it].id ?: 0, maritalStatusDataset[it].name)
        }
    }
}
