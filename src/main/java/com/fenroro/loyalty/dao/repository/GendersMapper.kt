/*
 * Converts each Gender into a MasterData of id and name, keeping list order; a null id becomes 0.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

internal object GendersMapper : Function<List<Gender>, List<MasterData>> {
    override fun apply(genders: List<Gender>): List<MasterData> {
        return genders.indices.map { MasterData(genders[it].id ?: 0, genders[it].name) }
    }
}
