/*
 * Binds announcement cards, each with a title and a thumbnail, into a RecyclerView and passes taps
 * on to an optional OnRecyclerViewClickListener. AnnouncementVH catches the click, checks its
 * adapter position, and calls an OnViewClickListener created for it in onCreateViewHolder. That
 * listener fetches the announcement through getSpot and forwards it to the outer listener with the
 * holder, the view and the position. spots is public and can be reassigned; lookups read it at the
 * moment of binding or clicking.
 */
package com.fenroro.loyalty.ui.home.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class CardStackAdapter(
    private val context: Context,
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener<HomeScreenResponse.Data.Announcement>?,
    var spots: List<HomeScreenResponse.Data.Announcement> = emptyList()
) : androidx.recyclerview.widget.RecyclerView.Adapter<CardStackAdapter.AnnouncementVH>() {

    /**
     * A copy taken once, when the adapter is built. Assigning a new list to spots later does not
     * change it.
     */
    val backupSpots: List<HomeScreenResponse.Data.Announcement> = ArrayList(spots)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementVH {
        val inflater = LayoutInflater.from(parent.context)

        return AnnouncementVH(
            inflater.inflate(R.layout.announcement_item_view, parent, false),
            object : OnViewClickListener {
                override fun onViewClick(
                    viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
                    view: View,
                    position: Int
                ) {
                    // When no listener was passed in, the tap is dropped without error.
                    onRecyclerViewClickListener?.onItemViewClick(
                        getSpot(position),
                        viewHolder,
                        view,
                        position
                    )
                }
            }
        )
    }

    override fun onBindViewHolder(viewHolder: AnnouncementVH, position: Int) {
        val spot = spots[position]
        viewHolder.title.text = spot.title
        viewHolder.image.onBindThumbnailImage(spot.image)
    }

    override fun getItemCount(): Int {
        return spots.size
    }

    /**
     * Reads spots at call time and throws IndexOutOfBoundsException for a position outside the
     * current list.
     */
    fun getSpot(position: Int): HomeScreenResponse.Data.Announcement {
        return spots[position]
    }


    class AnnouncementVH(view: View, private val onViewClickListener: OnViewClickListener) :
        RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        var image: ImageView = view.findViewById(R.id.item_image)

        init {
            // Registered once per holder, not on every bind, so the position has to be read when
            // the tap happens.
            view.setOnClickListener {
                val position = adapterPosition
                // Skips taps on a holder that is detached or waiting for layout; its position of
                // -1 would make getSpot throw.
                if (position != RecyclerView.NO_POSITION) {
                    onViewClickListener.onViewClick(this, view, position)
                }
            }
        }
    }
}
