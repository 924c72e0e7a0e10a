/*
 * Shows related entities as grid items in a RecyclerView, with each position bound to its
 * EntityInfo. The adapter creates an EntityViewHolder for every view type and passes itself in as
 * that holder's OnViewClickListener. A tap on an item's container is handed to the holder's
 * onClickPerform. The adapter's onViewClick turns the clicked position back into its item before
 * calling the optional outer listener.
 */
package com.fenroro.loyalty.ui.entity.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

/**
 * Related entity list adapter class for displaying a list of all entities which are
 * related to the current one.
 */
class RelatedEntityAdapter(context: Context,
                           private val recyclerViewClickListener: OnRecyclerViewClickListener<EntityInfo>?)
    : BaseRecyclerViewAdapter<EntityInfo, BaseRecyclerViewHolder<in EntityInfo>>(context, recyclerViewClickListener), OnViewClickListener {

    /**
     * Looks up the EntityInfo at the clicked position so the outer listener receives the item
     * itself. When no listener was supplied, the click is ignored.
     */
    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        recyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityInfo> {
        // All view types inflate the same grid item layout. Passing this makes the adapter the
        // click listener for every holder.
        return EntityViewHolder(parent.inflateView(R.layout.related_entity_grid_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in EntityInfo>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class EntityViewHolder(view: View,
                           onViewClickListener: OnViewClickListener): BaseRecyclerViewHolder<EntityInfo>(view, onViewClickListener) {

        private val imgLogo: ImageView = view.findViewById(R.id.img_thumbnail)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textPrimaryTag: TextView = view.findViewById(R.id.text_tag_name)
        private val imgPrimaryTag: ImageView = view.findViewById(R.id.img_tag)

        init {
            val layout: ConstraintLayout = view.findViewById(R.id.related_entity_item_container)
            // The listener is set on the whole item container, so a tap anywhere on the item
            // counts.
            layout.setOnClickListener(this::onClickPerform)
        }

        override fun onBindViewHolder(item: EntityInfo, position: Int) {
            textTitle.text = item.name
            imgPrimaryTag.onBindThumbnailImage(item.entityPrimaryTag?.icon)

            // With no primary tag this sets null text, so the name from a recycled item is cleared
            // rather than kept.
            textPrimaryTag.text = item.entityPrimaryTag?.name

            // Glide center-crops the logo and shows the error drawable if the load fails.
            imgLogo.onBindThumbnailImage(item.logo, RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .centerCrop())
        }
    }
}
