/*
 * Shows a list of Entitlement items, each inflated from member_entitlement_item_view and held by
 * the nested EntitlementVH. The adapter creates one holder per row, giving it the inherited
 * primaryColor and a click bridge, then on each bind hands the holder the item at that position to
 * fill icon, title and description. A click on a row goes through the holder's inherited
 * onClickPerform and the bridge, which forwards the current item to the optional list listener;
 * with a null listener the click does nothing.
 */
package com.fenroro.loyalty.ui.program

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class EntitlementAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<Entitlement>?
) : BaseRecyclerViewAdapter<Entitlement, BaseRecyclerViewHolder<in Entitlement>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Entitlement> {
        val view = inflater.inflate(R.layout.member_entitlement_item_view, parent, false)
        // The item is looked up with the position delivered at click time rather than captured
        // here, so a recycled holder reports the entry at the clicked position instead of one
        // fixed at creation.
        return EntitlementVH(view, primaryColor, object: OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Entitlement>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }


    class EntitlementVH(
        view: View,
        primaryColor: Int,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<Entitlement>(view, onViewClickListener) {

        private val imgIcon : ImageView = view.findViewById(R.id.img_icon)
        private val textTitle : TextView = view.findViewById(R.id.text_name)
        private val textDesc : TextView = view.findViewById(R.id.text_date)

        init {
            // The arrow is tinted once, when the holder is built, because primaryColor is fixed
            // for the holder's life and rebinding never needs to repeat it.
            view.findViewById<ImageView>(R.id.img_arrow).setImageTintColor(primaryColor)

            // The whole root view of the row is the click target.
            view.setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: Entitlement, position: Int) {
            imgIcon.onBindThumbnailImage(item.image)
            textTitle.text = item.name
            // The description goes into the view found under the id text_date.
            textDesc.text = item.description
        }
    }
}
