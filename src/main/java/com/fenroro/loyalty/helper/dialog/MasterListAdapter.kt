/*
 * Binds MasterData items to checkable rows, showing a tick for checked items and
 * accent-highlighting the current filter text. A click on a row's container goes to
 * MasterViewHolder, then to this adapter's onViewClick, and finally to the click listener with the
 * item at that position.
 */
package com.fenroro.loyalty.helper.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener
import com.fenroro.loyalty.utils.ColorUtil
import java.util.Locale

class MasterListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<MasterData>
) : BaseRecyclerViewAdapter<MasterData, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener),
    OnViewClickListener {

    /**
     * Resolved once per adapter instead of on every bind.
     */
    private val mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)

    override fun onViewClick(holder: RecyclerView.ViewHolder, itemView: View, layoutPosition: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(layoutPosition), holder, itemView, layoutPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.master_checked_list_item_1, parent, false)
        return MasterViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as MasterViewHolder
        val item = getItem(position)
        // INVISIBLE rather than GONE keeps the tick's space, so text stays aligned across rows.
        mHolder.imgTick.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
        val value = item.value
        val filter = filter
        if (!filter.isNullOrEmpty()) {
            // A null value is shown as an empty string when highlighting.
            val string = ColorUtil.getSpanText((value ?: ""), filter, mAccentColor)
            mHolder.text1.setText(string, TextView.BufferType.SPANNABLE)
        } else {
            mHolder.text1.text = value
        }
    }

    /**
     * Lowercases the item value with the default locale and compares it against the filter as
     * given. For example, "Cash" becomes "cash" and matches "as". A null value becomes "", which
     * matches only an empty filter.
     */
    override fun filterBy(filter: String, item: MasterData): Boolean =
        (item.value?.toLowerCase(Locale.getDefault()) ?: "").contains(filter)


    class MasterViewHolder(
        itemView: View,
        private val onViewClickListener: OnViewClickListener?
    ) : RecyclerView.ViewHolder(itemView) {

        val text1: TextView = itemView.findViewById(android.R.id.text1)
        val imgTick: AppCompatImageView = itemView.findViewById(R.id.img_tick)

        init {
            itemView.findViewById<ConstraintLayout>(R.id.master_item_container).setOnClickListener { v -> onItemClick(v) }
        }

        private fun onItemClick(itemView: View) {
            val position = adapterPosition
            // Ignores clicks while the holder has no adapter position, such as during removal.
            if (position == RecyclerView.NO_POSITION) return
            onViewClickListener?.onViewClick(this, itemView, position)
        }
    }

}
