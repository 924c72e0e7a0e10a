/*
 * Sets up a RecyclerView with a LinearLayoutManager using the given orientation and direction. It
 * also turns nested scrolling on or off, can fix the size, and can add a divider line between
 * items.
 */
package com.fenroro.loyalty.extension

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.recyclerview.DividerItemDecorator

/**
 * This mehtod will set default config param for recyclerview layout manager
 */
fun RecyclerView.setUpLinearRecyclerView(orientation: Int = RecyclerView.VERTICAL,
                                         isScrollEnabled: Boolean = true,
                                         isDivider: Boolean = false,
                                         fixedSize: Boolean = false,
                                         reverseLayout : Boolean = false) {

    // setHasFixedSize is called only for true, so false leaves the view's current setting.
    if (fixedSize)
        setHasFixedSize(fixedSize)
    val linearLayoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    layoutManager = linearLayoutManager
    isNestedScrollingEnabled = isScrollEnabled
    if (isDivider){
        // If the divider drawable can't be loaded, no decoration is added and the list still
        // works.
        ContextCompat.getDrawable(context, R.drawable.simple_divider_line)?.let {
            val dividerItemDecoration = DividerItemDecorator(it)
            addItemDecoration(dividerItemDecoration)
        }
    }
}
