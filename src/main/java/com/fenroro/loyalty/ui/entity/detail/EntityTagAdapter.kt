/*
 * Shows an entity's tags in a RecyclerView, each row with the tag's name and icon. The adapter
 * inflates entity_tag_item_view for every row. On bind it takes the item at that position from its
 * base class and lets the holder fill the views.
 */
package com.fenroro.loyalty.ui.entity.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener

class EntityTagAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<EntityDetailResponse.Data.EntityTag>?
) : BaseRecyclerViewAdapter<EntityDetailResponse.Data.EntityTag,
        BaseRecyclerViewHolder<in EntityDetailResponse.Data.EntityTag>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityDetailResponse.Data.EntityTag> {
        return EntityTagVH(inflater.inflate(R.layout.entity_tag_item_view, parent, false))
    }

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<in EntityDetailResponse.Data.EntityTag>,
        position: Int
    ) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * The base holder gets null for its view click listener. Views are looked up once here and
     * reused on each bind as the holder is recycled.
     */
    inner class EntityTagVH(itemView: View) :
        BaseRecyclerViewHolder<EntityDetailResponse.Data.EntityTag>(itemView, null) {

        lateinit var textTitle: TextView
        lateinit var imgTag: ImageView

        init {
            textTitle = itemView.findViewById(R.id.text_tag_name)
            imgTag = itemView.findViewById(R.id.img_tag)
        }

        override fun onBindViewHolder(item: EntityDetailResponse.Data.EntityTag, position: Int) {
            textTitle.text = item.name
            // The icon goes through the shared thumbnail extension without the explicit request
            // options that PhotoAdapter passes.
            imgTag.onBindThumbnailImage(item.icon)
        }
    }
}
