/*
 * Lists entity types as rows with a title and an image, on top of BaseRecyclerViewAdapter, whose
 * getItem and onRecyclerViewClickListener it uses. Each CategoryViewHolder is built with this
 * adapter as its OnViewClickListener. The holder passes its clicks to onClickPerform from the base
 * holder. onViewClick here looks up the item by position and gives it, with the holder, view and
 * position, to the optional outer listener. Filling in each row's views is left to the holder's
 * own onBindViewHolder.
 */
package com.fenroro.loyalty.ui.home.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse.Data.EntityType
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class HomeEntityTypeAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<EntityType>?
) : BaseRecyclerViewAdapter<EntityType, BaseRecyclerViewHolder<in EntityType>>(
    context,
    onRecyclerViewClickListener
), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityType> {
        return CategoryViewHolder(
            parent.inflateView(R.layout.entity_type_item_view),
            this
        )
    }

    /**
     * The in-projection lets any holder that accepts an EntityType bind the item fetched here.
     */
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in EntityType>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * The item is looked up at click time, so it matches the current data. With no outer listener,
     * the tap is ignored.
     */
    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
    }

    class CategoryViewHolder(
        itemView: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<EntityType>(itemView, onViewClickListener) {

        private val textCategory: TextView = itemView.findViewById(R.id.text_title)
        private val imgCategory: AppCompatImageView = itemView.findViewById(R.id.img_category)

        init {
            // Set once when the holder is created; the click itself is handed to the base holder
            // through onClickPerform.
            itemView.setOnClickListener {
                onClickPerform(it)
            }
        }

        /**
         * Called by the adapter's onBindViewHolder for each position. It overwrites both the text
         * and the image, so a reused holder shows no stale content.
         */
        override fun onBindViewHolder(item: EntityType, position: Int) {
            textCategory.text = item.name
            imgCategory.onBindThumbnailImage(item.image)
        }
    }
}
