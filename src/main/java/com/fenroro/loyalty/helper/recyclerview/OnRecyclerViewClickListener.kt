/*
 * Reports a click inside a row with its item, holder, view and position.
 */
package com.fenroro.loyalty.helper.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

interface OnRecyclerViewClickListener<T> {
    fun onItemViewClick(obj: T, holder: RecyclerView.ViewHolder, view: View, position: Int)
}
