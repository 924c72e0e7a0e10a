/*
 * Shows notification details as chat-bubble rows in a RecyclerView and sends row taps back to the
 * caller. Every row is inflated from one layout, and each NotificationViewHolder gets the shared
 * primary color and the adapter itself as its click listener. The holder recolors the bubble once,
 * when it is created, and refills its three text views on each bind. A tap goes from the holder's
 * onItemClick to the adapter's onViewClick, which looks up the item by position and passes it to
 * the OnRecyclerViewClickListener given to the constructor.
 */
package com.fenroro.loyalty.ui.notification

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.extension.formatHtmlText
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

/**
 * An adapter that binds notification data to RecyclerView
 */
class NotificationListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<NotificationDetail>)
    : BaseRecyclerViewAdapter<NotificationDetail, BaseRecyclerViewHolder<in NotificationDetail>>(
    context,
    onRecyclerViewClickListener
), OnViewClickListener {

    /**
     * The holder has already dropped NO_POSITION taps, so position is valid for getItem here.
     * Nothing happens when no listener was supplied.
     */
    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NotificationDetail> {
        val view = inflater.inflate(R.layout.notification_item_view_2, parent, false)
        return NotificationViewHolder(view, primaryColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in NotificationDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Coloring happens only in init, so a recycled holder keeps the color it was created with and
     * only its texts change on bind.
     */
    inner class NotificationViewHolder(
        view: View, primaryColor: Int,
        onViewClickListener: OnViewClickListener)
        : BaseRecyclerViewHolder<NotificationDetail>(view, onViewClickListener) {
        private val textTitle: TextView
        private val textDescription: TextView
        private val textDate: TextView

        init {
            textTitle = view.findViewById(R.id.text_title)
            textDescription = view.findViewById(R.id.text_description)
            textDate = view.findViewById(R.id.text_date)
            // Taps are taken on the item_view child, so only that view triggers onItemClick.
            view.findViewById<View>(R.id.item_view).setOnClickListener { onItemClick(it) }

            // Update notification item chat bubble background with a new color
            view.findViewById<FrameLayout>(R.id.notification_item_content).run {
                // view here is the holder's root view, not the FrameLayout receiver. Recoloring
                // and the white text below only apply when that background is a layer list; any
                // other background keeps its resource colors.
                val itemBackground = view.background
                if (itemBackground is LayerDrawable) {
                    // Update notification item chat bubble's background with a new primary color
                    itemBackground.run {
                        findDrawableByLayerId(R.id.item_chat)?.run {
                            (this as? GradientDrawable)?.setColor(primaryColor)
                        }

                        findDrawableByLayerId(R.id.item_anchor)?.run {
                            (this as? RotateDrawable)?.run {
                                // RotateDrawable.getDrawable exists only from API 23, so older
                                // versions fall back to current.
                                val anchorDrawable =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        this.drawable
                                    else current

                                // setTint needs API 21. Before that, a MULTIPLY filter scales each
                                // channel by the primary color, so a white shape turns exactly
                                // that color.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    anchorDrawable?.setTint(primaryColor)
                                } else {
                                    anchorDrawable?.colorFilter =
                                            PorterDuffColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY)
                                }
                            }
                        }
                    }
                    textTitle.setTextColor(Color.WHITE)
                    textDescription.setTextColor(Color.WHITE)
                    textDate.setTextColor(Color.WHITE)
                }
            }

            // Set tint color
            view.findViewById<AppCompatImageView>(R.id.img_arrow).run {
                setImageTintColor(this, Color.WHITE)
            }
        }

        private fun onItemClick(v: View) {
            // adapterPosition is NO_POSITION while the holder is being removed or not yet laid
            // out, and forwarding it would make getItem look up -1.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            onViewClickListener?.run { onViewClick(this@NotificationViewHolder, v, position) }
        }

        override fun onBindViewHolder(item: NotificationDetail, position: Int) {
            // All three fields are reassigned on every bind, so a recycled holder shows no
            // leftover text.
            textTitle.text = item.title
            textDescription.formatHtmlText(item.messageContent)
            textDate.text = item.duration
        }
    }
}
