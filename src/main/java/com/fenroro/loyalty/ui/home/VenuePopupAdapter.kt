/*
 * Shows venues as rows with a name and a thumbnail, and reports which venue was tapped. Each view
 * holder gets a lambda over positions when it is created. On a click, the holder reads its current
 * adapter position, and the adapter maps that position to list[position]. It then calls the
 * caller's callback with both the item and the index.
 */
package com.fenroro.loyalty.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage

/**
 * Adapter for the venue popup list
 */
class VenuePopupAdapter(
    var list: List<VenueListResponse.Data>,
    val callback: (data: VenueListResponse.Data, index: Int) -> Unit
) : RecyclerView.Adapter<VenuePopupAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The lookup runs at click time rather than bind time. If list is reassigned, a tap
        // resolves against the current list.
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.venue_popup_item, parent, false)
        ) { callback.invoke(list[it], it) }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = list[position]
        holder.title.text = data.name
        holder.icon.onBindThumbnailImage(data.icon_image)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class MyViewHolder(item: View, val callback: (adapterPosition: Int) -> Unit) : RecyclerView.ViewHolder(item) {
        var title: TextView = itemView.findViewById(R.id.alert_filter_name)
        var icon: ImageView = itemView.findViewById(R.id.alert_filter_icon)
        var filterLayout: ConstraintLayout = itemView.findViewById(R.id.alert_filter_item_layout)
        init {
            filterLayout.setOnClickListener {
                // Checks the position when the row is clicked, not when it is bound, so a holder
                // reused for another row reports that row.
                val pos = adapterPosition
                // A holder that has been removed, or is waiting for layout, reports NO_POSITION
                // (-1), and list[-1] would throw.
                if (pos != RecyclerView.NO_POSITION) {
                    callback(pos)
                }
            }
        }
    }

}
