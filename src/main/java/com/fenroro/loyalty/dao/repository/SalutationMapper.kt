/*
 * Converts each salutation into a MasterData entry of id and name, keeping input order; a null id
 * becomes 0.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.Salutation
import com.fenroro.loyalty.helper.dialog.MasterData

import io.reactivex.functions.Function

object SalutationMapper : Function<List<Salutation>, List<MasterData>> {
    override fun apply(t: List<Salutation>): List<MasterData> {
        return t.map {
            MasterData(it.id ?: 0, it.name)
        }
    }
}
