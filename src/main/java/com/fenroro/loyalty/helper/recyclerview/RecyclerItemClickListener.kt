/*
 * Click callback giving the item, parent ViewGroup, clicked view and position.
 */
package com.fenroro.loyalty.helper.recyclerview

import android.view.View
import android.view.ViewGroup

interface RecyclerItemClickListener<T> {
    fun onItemViewClick(t: T, parent: ViewGroup, view: View, position: Int)
}
