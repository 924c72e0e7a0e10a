/*
 * Reports a view click with its holder and adapter position, without the item.
 */
package com.fenroro.loyalty.helper.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

interface OnViewClickListener {
    fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int)
}
