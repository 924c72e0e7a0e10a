package com.fenroro.loyalty.ui.home

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Clicks of the drawer rows: a sub-menu header toggles, an item (or its switch) is reported.
 */
interface NavMenuClickListener {

    fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int)

    fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int)
}
