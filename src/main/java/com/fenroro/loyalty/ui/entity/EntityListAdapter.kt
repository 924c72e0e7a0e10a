/*
 * Shows EntityInfo rows in a RecyclerView, where a null entry in list stands for a loading row.
 * getItemViewType picks a layout id by whether the item is null, onCreateViewHolder inflates that
 * id into a ProgressViewHolder or EntityViewHolder, and onBindViewHolder fills only entity
 * holders. The AdapterDataHandler methods change the shared list and then call the matching notify
 * method. Entity holders get the adapter as their OnViewClickListener, and onViewClick hands the
 * item and position to the optional recyclerViewClickListener.
 */
package com.fenroro.loyalty.ui.entity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.AdapterDataHandler
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class EntityListAdapter(private val recyclerViewClickListener: OnRecyclerViewClickListener<EntityInfo>?) : RecyclerView.Adapter<BaseRecyclerViewHolder<EntityInfo>>(), OnViewClickListener,
    AdapterDataHandler<EntityInfo> {

    /**
     * Every add method takes non-null items, so nulls for loading rows can enter only through this
     * public list or through getItems.
     */
    val list: MutableList<EntityInfo?> = arrayListOf()
    /**
     * Read only when a holder is created, so a later change affects only holders created
     * afterwards.
     */
    var primaryColor: Int = Color.BLACK
    var actionColor: Int = Color.BLACK

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Throws if the row at position is null; loading holders are built with a null listener,
        // so only entity rows are meant to reach here.
        recyclerViewClickListener?.onItemViewClick(getItem(position)!!, viewHolder, view, position)
    }


    /**
     * Returns a layout resource id, which onCreateViewHolder then inflates as is.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            null -> R.layout.loading_item_view
            else -> R.layout.entity_item_view
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityInfo> {
        return when (viewType) {
            R.layout.loading_item_view -> ProgressViewHolder(inflateView(parent, viewType))
            else -> EntityViewHolder(inflateView(parent, viewType),primaryColor, this)
        }
    }

    /**
     * The loading holder binds nothing. Entity holders need a non-null item here.
     */
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<EntityInfo>, position: Int) {
        when (viewHolder) {
            is ProgressViewHolder -> Unit
            else -> viewHolder.onBindViewHolder(getItem(position)!!, position)
        }
    }

    /**
     * Replaces the whole contents, unlike addAllItem, which appends.
     */
    override fun addItems(t: List<EntityInfo>) {
        list.clear()
        list.addAll(t)
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun removeAll() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun removeItem(t: EntityInfo) {
        // Removes only the first equal entry, and then redraws every row.
        list.remove(t)
        notifyDataSetChanged()
    }

    override fun addAllItem(tList: List<EntityInfo>) {
        list.addAll(tList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): EntityInfo? {
        // Throws IndexOutOfBoundsException for a position outside 0 until list.size.
        return list[position]
    }

    override fun getItems(): MutableList<EntityInfo?> {
        // Hands out the live list, so changes made through it skip every notify call.
        return list
    }

    override fun addItem(t: EntityInfo) {
        list.add(t)
        // After the add, the new item sits at itemCount - 1; for example, 3 items grow to 4 and
        // index 3 is reported.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: EntityInfo) {
        list.add(position, t)
        notifyItemInserted(position)
    }

    class EntityViewHolder(view: View,primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<EntityInfo>(view, onViewClickListener) {
        private val imgLogo: ImageView = view.findViewById(R.id.img_logo)
        private val imgPlace: ImageView = view.findViewById(R.id.img_place)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textPrimaryTag: TextView = view.findViewById(R.id.text_primary_tag)
        private val imgPrimaryTag: ImageView = view.findViewById(R.id.img_primary_tag)
        private val textDistance: TextView = view.findViewById(R.id.text_distance)
        private val groupSeeWhy: Group = view.findViewById(R.id.group_see_why)


        /**
         * The arrow tint and the click wiring happen once per holder, not on each bind.
         */
        init {
            with(view){
                findViewById<ImageView>(R.id.img_arrow).setImageTintColor(primaryColor)
                // Clicks on item_container go to the base holder's onClickPerform, and the adapter
                // was passed in as its click listener.
                findViewById<ConstraintLayout>(R.id.item_container).setOnClickListener(::onClickPerform)
            }
        }

        override fun onBindViewHolder(item: EntityInfo, position: Int) {
            item.apply {
                textTitle.text = name
                val primaryTag = entityPrimaryTag
                // A missing primary tag leaves both its icon and its name bound to null.
                imgPrimaryTag.onBindThumbnailImage(primaryTag?.icon)
                textPrimaryTag.text = primaryTag?.name
                textDistance.text = location
                // The "see why" group is shown only when the entity is explicitly not related to the member
                groupSeeWhy.visibility = if (relatedToMember != false) View.GONE else View.VISIBLE
                // Each image load uses fresh options that show img_error_drawable on failure and
                // center-crop the result.
                imgLogo.onBindThumbnailImage(logo, RequestOptions().apply {
                    error(R.drawable.img_error_drawable)
                    centerCrop()
                })
                imgPlace.onBindThumbnailImage(venue?.icon_image, RequestOptions().apply {
                    error(R.drawable.img_error_drawable)
                    centerCrop()
                })
            }
        }
    }

    /**
     * Built with a null listener, so a loading row takes part in no click handling.
     */
    inner class ProgressViewHolder(view: View) : BaseRecyclerViewHolder<EntityInfo>(view,null) {
        override fun onBindViewHolder(item: EntityInfo, position: Int) {}
    }

}
