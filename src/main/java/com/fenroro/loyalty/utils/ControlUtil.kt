package com.fenroro.loyalty.utils

import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.extension.setUpLinearRecyclerView

object ControlUtil {

    /**
     * A vertical list; isScrollEnabled false hands scrolling to an enclosing scrolling parent.
     */
    fun setUpLinearRecyclerView(recyclerView: RecyclerView, isScrollEnabled: Boolean) {
        recyclerView.setUpLinearRecyclerView(isScrollEnabled = isScrollEnabled)
    }
}
