package com.fenroro.loyalty.ui.venue

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class VenueListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<VenueListResponse.Data>) :
    BaseRecyclerViewAdapter<VenueListResponse.Data, VenueListAdapter.VenueVH>(context, onRecyclerViewClickListener) {
    /**
     * Rows whose id equals this value get the filled heart. Assigning it does not redraw anything
     * by itself; rows change only when they are bound again.
     */
    var preferredVenueId = 0;

    /**
     * CALLED WHEN RECYCLER VIEW NEEDS A NEW [VenueVH] OF THE GIVEN TYPE TO REPRESENT AN ITEM.
     *
     *
     * THIS NEW VIEW HOLDER SHOULD BE CONSTRUCTED WITH A NEW VIEW THAT CAN REPRESENT THE ITEMS
     * OF THE GIVEN TYPE. YOU CAN EITHER CREATE A NEW VIEW MANUALLY OR INFLATE IT FROM AN XML
     * LAYOUT FILE.
     *
     *
     * THE NEW VIEWHOLDER WILL BE USED TO DISPLAY ITEMS OF THE ADAPTER USING
     * ONBINDVIEWHOLDER(VIEWHOLDER, INT, LIST). SINCE IT WILL BE REUSED TO DISPLAY
     * DIFFERENT ITEMS IN THE DATA SET, IT IS A GOOD IDEA TO CACHE REFERENCES TO SUB VIEWS OF
     * THE VIEW TO AVOID UNNECESSARY FINDVIEWBYID(INT) CALLS.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VenueVH {
        // The click is resolved through the adapter position, so the item is looked up at tap time
        // rather than captured when the holder was created.
        return VenueVH(inflateLayout(parent, R.layout.venue_list_item), object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {

                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }

        })
    }

    /**
     * CALLED BY RECYCLER VIEW TO DISPLAY THE DATA AT THE SPECIFIED POSITION. THIS METHOD UPDATE
     * THE CONTENTS OF THE [VIEWHOLDER.ITEMVIEW][VENUEVH.ITEMVIEW] TO REFLECT THE ITEM AT THE GIVEN
     * POSITION.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(viewHolder: VenueVH, position: Int) {
        val item = getItem(position)
        val drawable = if(item.id == preferredVenueId) {
            ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_baseline_favorite_24)
        }
        else {
            ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_baseline_favorite_border_24)
        }
        // The heart is set on every bind because holders are reused; without it a recycled row
        // would keep the previous row's filled or empty icon.
        viewHolder.imgPreferredVenue.setImageDrawable(drawable)
        viewHolder.onBindViewHolder(item, position)
    }

    class VenueVH(val view: View, onViewClickListener: OnViewClickListener) :
    BaseRecyclerViewHolder<VenueListResponse.Data>(view, onViewClickListener) {
        private val imgThumbnail: ImageView = view.findViewById<AppCompatImageView>(R.id.img_thumbnail)
        private val imgIcon: ImageView = view.findViewById<RoundedImageView>(R.id.img_icon)
        /**
         * Left public so the adapter can set the preferred icon, since only the adapter knows
         * preferredVenueId.
         */
        val imgPreferredVenue: ImageView = view.findViewById<AppCompatImageView>(R.id.img_prefer_venue)
        private val textTitle: TextView = view.findViewById<AppCompatTextView>(R.id.text_venue_title)
        private val textDistance: TextView = view.findViewById<AppCompatTextView>(R.id.text_distance)

        override fun onBindViewHolder(item: VenueListResponse.Data, position: Int) {
            // Only the first image is used. A null or empty list loads null, which clears the
            // thumbnail a recycled row showed and shows the error drawable.
            imgThumbnail.onBindThumbnailImage(item.images?.firstOrNull()?.image)
            imgIcon.onBindThumbnailImage(item.icon_image)
            textTitle.text = item.name
            // Two decimals plus a "km" suffix, for example 3.14159 becomes "3.14km". The default
            // locale decides the decimal separator, so it may print "3,14km".
            textDistance.text = String.format("%.2f%s", item.distance, "km")
        }

        init {
            val containerLayout = view.findViewById<ConstraintLayout>(R.id.venue_list_container)

            // Only the container is wired for clicks, so taps outside it are not reported.
            containerLayout.setOnClickListener { onClickPerform(it) }
        }
    }

}
