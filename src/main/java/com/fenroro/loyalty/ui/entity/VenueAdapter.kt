/*
 * Lists venues in a drop-down and relies on BaseRecyclerViewAdapter for item lookup, click
 * listener storage and keyword filtering. Each view holder receives a lambda that turns a tap into
 * an item lookup at the current position, then forwards it to the listener. Binding sets the venue
 * name and icon, and filterBy supplies the match rule used for filtering.
 */
package com.fenroro.loyalty.ui.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import java.util.Locale

class VenueAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<VenueListResponse.Data>
) : BaseRecyclerViewAdapter<VenueListResponse.Data, VenueAdapter.MyViewHolder>(
    context,
    onRecyclerViewClickListener
) {
    /**
     * The lambda resolves the item only when a tap happens, so it sees the adapter's data at that
     * moment.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder = MyViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.venue_drop_down_list_item,
            parent, false
        )
    ) { viewHolder, view, position ->
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        val item = getItem(position)
        viewHolder.title.text = item.name
        // An entry whose id is 0 is shown without an icon.
        viewHolder.icon.visibility = if (item.id == 0) View.GONE else View.VISIBLE
        viewHolder.icon.onBindThumbnailImage(item.icon_image)
    }

    override fun filterBy(keyword: String, t: VenueListResponse.Data): Boolean {
        // The name is lowercased with the default locale before matching. A null name becomes an
        // empty string, which only an empty keyword matches.
        return (t.name?.toLowerCase(Locale.getDefault()) ?: "").contains(keyword)
    }

    class MyViewHolder(item: View, val callback: (MyViewHolder, View, Int) -> Unit) :
        RecyclerView.ViewHolder(item) {
        var title: TextView = itemView.findViewById(R.id.text_venue_title)
        var icon: ImageView = itemView.findViewById(R.id.img_venue_icon)

        init {
            item.setOnClickListener { view ->
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the holder is unbound or being removed, so
                // taps in that state are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    callback(this, view, position)
                }
            }
        }
    }
}
