/*
 * Base view holder that binds one item per position and forwards view clicks with the current
 * adapter position, skipping clicks while the position is NO_POSITION.
 */
package com.fenroro.loyalty.helper.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewHolder<T>(view: View, protected val onViewClickListener: OnViewClickListener?)
    : RecyclerView.ViewHolder(view) {

    abstract fun onBindViewHolder(item: T, position: Int)

     fun onClickPerform(v: View) {
        val pos = adapterPosition
        if (pos != RecyclerView.NO_POSITION) onViewClickListener?.onViewClick(this, v, pos)
    }
}
