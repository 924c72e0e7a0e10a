/*
 * Lists photos as a grid of thumbnails with optional title labels and routes taps back to a
 * listener. The adapter passes itself to each PhotoViewHolder as its OnViewClickListener, together
 * with primaryColor from the base adapter. The holder points clicks on the row and on its card at
 * onClickPerform. onViewClick then turns the reported position into the PhotoDetail and forwards
 * item, holder, view and position to the adapter's OnRecyclerViewClickListener.
 */
package com.fenroro.loyalty.ui.entity.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class PhotoAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<PhotoDetail>
) : BaseRecyclerViewAdapter<PhotoDetail, BaseRecyclerViewHolder<in PhotoDetail>>(context,
    onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(clickedViewHolder: RecyclerView.ViewHolder, view: View, viewPosition: Int) {
        // The safe call skips forwarding when the base adapter holds no listener.
        onRecyclerViewClickListener?.onItemViewClick(getItem(viewPosition), clickedViewHolder, view, viewPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<PhotoDetail> {
        return PhotoViewHolder(parent.inflateView(inflater, R.layout.photo_item_view), primaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in PhotoDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class PhotoViewHolder(
        itemView: View,
        primaryColor: Int,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<PhotoDetail>(itemView, onViewClickListener) {

        init {
            itemView.setOnClickListener(::onClickPerform)

            itemView.findViewById<CardView>(R.id.grid_item_view).apply {
                // The card is clickable on its own and would swallow taps inside it, so it gets
                // the same handler as the row.
                setOnClickListener(::onClickPerform)
            }
        }

        private lateinit var imgThumbnail : ImageView
        private lateinit var textLabel: TextView

        init {
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail)
            textLabel = itemView.findViewById<TextView>(R.id.text_label).apply {
                setBackgroundColor(primaryColor)
            }
        }

        override fun onBindViewHolder(item: PhotoDetail, position: Int) {
            // Null or empty titles hide the label. orEmpty keeps the text from becoming the word
            // null when format is given a null.
            textLabel.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            textLabel.text = String.format("%s", item.title.orEmpty())

            // The error drawable doubles as the placeholder, and override(150) asks Glide for a
            // 150 by 150 pixel image.
            imgThumbnail.onBindThumbnailImage(
                item.thumbnailImage,
                RequestOptions()
                    .placeholder(R.drawable.img_error_drawable)
                    .error(R.drawable.img_error_drawable)
                    .override(150)
            )
        }
    }
}
