/*
 * Shows venues as grid cells with the first image, an icon, the name and a heart that is filled
 * only for the venue whose id equals preferredVenueId. The adapter sets the heart itself, then
 * hands the item to VenueVH for the rest. Taps on the info button and on the cell container both
 * go to onClickPerform. The listener built here forwards the item, holder, tapped view and
 * position to the caller's click listener.
 */
package com.fenroro.loyalty.ui.venue

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class VenueGridAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<VenueListResponse.Data>
) : BaseRecyclerViewAdapter<VenueListResponse.Data, VenueGridAdapter.VenueVH>(
    context,
    onRecyclerViewClickListener
) {

    /**
     * Read only during binding. Assigning it doesn't redraw cells, so visible hearts change only
     * once rows are rebound, for example after a notify call.
     */
    var preferredVenueId: Int = 0

    // Create the new view holder instance
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VenueVH {

        // Inflate the adapter layout
        val adapterLayout = inflateLayout(parent, R.layout.venue_grid_item)
        return VenueVH(adapterLayout, primaryColor, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Both tap targets use this one listener, so the view argument is how the caller
                // tells an info tap from a cell tap.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    // Bind the view holder instance
    override fun onBindViewHolder(viewHolder: VenueVH, position: Int) {
        val item = getItem(position)

        // The heart is set on every bind so a recycled cell never keeps the previous venue's
        // state. With preferredVenueId 7, id 7 gets the filled heart, while id 3 or a null id gets
        // the outline.
        item.id?.let {
            if (item.id == preferredVenueId)
                viewHolder.imgPreferVenue.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_baseline_favorite_24))
            else
                viewHolder.imgPreferVenue.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_baseline_favorite_border_24))
        } ?: run {
            viewHolder.imgPreferVenue.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_baseline_favorite_border_24))
        }

        viewHolder.onBindViewHolder(item, position)
    }

    /**
     * Custom View Holder class
     * */
    class VenueVH(val view: View, primaryColor:Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VenueListResponse.Data>(view, onViewClickListener) {
        private val imgThumbnail = view.findViewById<AppCompatImageView>(R.id.img_thumbnail)
        private val imgIcon = view.findViewById<RoundedImageView>(R.id.img_icon)
        /**
         * Public so the adapter can set the heart. It gets no click handler here, unlike the info
         * button.
         */
        val imgPreferVenue: ImageView = view.findViewById<AppCompatImageView>(R.id.img_prefer_venue)
        private val textDistance = view.findViewById<AppCompatTextView>(R.id.text_distance)
        private val textTitle = view.findViewById<AppCompatTextView>(R.id.text_title)

        /**
         * The tint and click handlers are set once when the holder is made, not on each bind.
         */
        init {
            val btnInfo = view.findViewById<AppCompatImageView>(R.id.img_info)
            btnInfo.setImageTintColor(primaryColor)
            btnInfo.setOnClickListener { onClickPerform(it) }
            view.findViewById<ConstraintLayout>(R.id.venue_list_container).setOnClickListener { onClickPerform(it) }
        }

        // Bind UI
        override fun onBindViewHolder(item: VenueListResponse.Data, position: Int) {
            // Only the first image is shown. A null or empty list loads null, which clears the
            // thumbnail a recycled cell showed and shows the error drawable.
            imgThumbnail.onBindThumbnailImage(item.images?.firstOrNull()?.image)
            imgIcon.onBindThumbnailImage(item.icon_image)

            textTitle.text = item.name
        }
    }
}
