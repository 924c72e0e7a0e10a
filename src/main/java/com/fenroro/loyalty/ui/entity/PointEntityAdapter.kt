/*
 * Shows a list of EntityInfo rows in which a null entry stands for a loading row, so one list can
 * hold both real items and placeholders. getItemViewType picks the layout from whether the entry
 * is null. onCreateViewHolder inflates that same layout id, and onBindViewHolder fills only the
 * entity rows. Entity holders report clicks back through this adapter's onViewClick, which looks
 * up the item and forwards it to the optional listener. Each mutation method changes `list` and
 * then sends the matching RecyclerView notification. Set primaryColor before rows are created,
 * because it is only read when a holder is built.
 */
package com.fenroro.loyalty.ui.entity

import android.graphics.Color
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
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.AdapterDataHandler
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class PointEntityAdapter(private val recyclerViewClickListener: OnRecyclerViewClickListener<EntityInfo>?) :
    RecyclerView.Adapter<BaseRecyclerViewHolder<in EntityInfo>>(),
    OnViewClickListener,
    AdapterDataHandler<EntityInfo> {

    /**
     * Read only in onCreateViewHolder, so a later change restyles only holders created after it.
     * It tints the arrow and colours the flag message.
     */
    var primaryColor: Int = Color.BLACK
    var actionColor: Int = Color.BLACK

    /**
     * Entries may be null; each null entry is drawn as a loading row.
     */
    val list: MutableList<EntityInfo?> = mutableListOf()

    /**
     * The layout resource ids serve as view types, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) == null) R.layout.loading_item_view else R.layout.point_entity_item_view
    }

    override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Only entity holders are given this adapter as their click listener, so the position here
        // points at a non-null entry.
        recyclerViewClickListener?.onItemViewClick(getItem(position)!!, viewHolder, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityInfo> {
        return if (viewType == R.layout.loading_item_view) {
            ProgressViewHolder(parent.inflateView(viewType))
        } else {
            EntityViewHolder(parent.inflateView(viewType), primaryColor, this)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in EntityInfo>, position: Int) {
        // Loading rows are skipped here because their entry is null and the !! below would throw.
        if (viewHolder is ProgressViewHolder) {
            // A loading row binds nothing.
        } else {
            viewHolder.onBindViewHolder(getItem(position)!!, position)
        }
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun addItem(t: EntityInfo) {
        list.add(t)
        // The list already holds the new item, so itemCount - 1 is its index. For example, 3 items
        // become 4 and position 3 is announced.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: EntityInfo) {
        list.add(position, t)
        notifyItemInserted(position)
    }

    /**
     * Replaces the whole contents, while addAllItem below appends to what is already there.
     */
    override fun addItems(t: List<EntityInfo>) {
        this.list.clear()
        this.list.addAll(t)
        notifyDataSetChanged()
    }

    override fun addAllItem(tList: List<EntityInfo>) {
        this.list.addAll(tList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): EntityInfo? {
        return list[position]
    }

    override fun getItems(): List<EntityInfo?> {
        return list
    }

    override fun removeAll() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun removeItem(t: EntityInfo) {
        // Removes the first entry equal to t. A full refresh is sent because its position is not
        // tracked.
        list.remove(t)
        notifyDataSetChanged()
    }

    /**
     * Nested rather than inner, so the colour and the listener reach it through the constructor.
     */
    class EntityViewHolder(view: View, primaryColor: Int, onViewClickListener: OnViewClickListener?) : BaseRecyclerViewHolder<EntityInfo>(view, onViewClickListener) {
        private val imgLogo = view.findViewById<ImageView>(R.id.img_logo)
        private val imgPlace = view.findViewById<ImageView>(R.id.img_place)
        private val textTitle = view.findViewById<TextView>(R.id.text_title)
        private val textPrimaryTag = view.findViewById<TextView>(R.id.text_primary_tag)
        private val imgPrimaryTag = view.findViewById<ImageView>(R.id.img_primary_tag)
        private val textDistance = view.findViewById<TextView>(R.id.text_distance)
        private val textFlagMsg = view.findViewById<TextView>(R.id.text_flag_msg).apply { setTextColor(primaryColor) }

        init {
            view.findViewById<ImageView>(R.id.img_arrow).setImageTintColor(primaryColor)
            // Only taps on item_container are routed to the listener chain.
            view.findViewById<ConstraintLayout>(R.id.item_container).setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: EntityInfo, position: Int) {
            textTitle.text = item.name
            imgPrimaryTag.onBindThumbnailImage(item.entityPrimaryTag?.icon)
            textPrimaryTag.text = item.entityPrimaryTag?.name
            textDistance.text = item.venue?.address
            // A null billPointPercentage is shown as "0" in the collect-points message.
            textFlagMsg.text = itemView.context.resources.getString(R.string.msg_collect_points, item.billPointPercentage ?: "0")
            // The logo and venue images get an error drawable and centre cropping. The primary tag
            // icon uses the default options.
            imgLogo.onBindThumbnailImage(item.logo, RequestOptions().error(R.drawable.img_error_drawable).centerCrop())
            imgPlace.onBindThumbnailImage(item.venue?.icon_image, RequestOptions().error(R.drawable.img_error_drawable).centerCrop())
        }
    }

    /**
     * Gets a null click listener and an empty bind, so a loading row shows only its inflated
     * layout.
     */
    inner class ProgressViewHolder(view: View) : BaseRecyclerViewHolder<EntityInfo>(view, null) {
        override fun onBindViewHolder(item: EntityInfo, position: Int) {
        }
    }
}
