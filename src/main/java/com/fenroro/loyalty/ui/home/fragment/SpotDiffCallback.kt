/*
 * Tells DiffUtil how to compare two announcement lists. Items are matched by id, and matched pairs
 * are compared with equals to decide whether a row needs rebinding.
 */
package com.fenroro.loyalty.ui.home.fragment

import androidx.recyclerview.widget.DiffUtil
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse

class SpotDiffCallback (private val old : List<HomeScreenResponse.Data.Announcement>,private val new:  List<HomeScreenResponse.Data.Announcement>):
        DiffUtil.Callback() {
    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = new.size

    /**
     * A shared id keeps the row in place, so an edited announcement is reported as changed rather
     * than removed and inserted.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = old[oldItemPosition].id == new[newItemPosition].id

    /**
     * DiffUtil asks this only for pairs that areItemsTheSame matched.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = old[oldItemPosition] == new[newItemPosition]
}
