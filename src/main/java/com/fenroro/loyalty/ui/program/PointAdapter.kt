/*
 * Shows Voucher items as cards inflated from point_item_view, each held by the nested PointVH,
 * which fills a background image, a title and a currency-and-value line. Unlike the sibling
 * adapters, it passes no color to its holders. Clicks on the card container are bridged back
 * through the adapter, which resolves the item at the clicked position and forwards it to the
 * optional list listener.
 */
package com.fenroro.loyalty.ui.program

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class PointAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<Voucher>?
) : BaseRecyclerViewAdapter<Voucher, BaseRecyclerViewHolder<in Voucher>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Voucher> {
        val view = inflater.inflate(R.layout.point_item_view, parent, false)
        return PointVH(view, object: OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The position comes from the click, so the item matches what the recycled holder
                // shows at that moment.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Voucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }


    class PointVH(
        view: View,
        onViewClickListener: OnViewClickListener?
    ) : BaseRecyclerViewHolder<Voucher>(view, onViewClickListener) {

        private val imgBackground : ImageView = view.findViewById(R.id.img_bg)
        private val textTitle : TextView = view.findViewById(R.id.text_title)
        private val textBalance : TextView = view.findViewById(R.id.text_cost)

        init {
            // The holder accepts a null listener and then leaves the container without a click
            // handler; this adapter always passes one, so every container gets the handler.
            onViewClickListener?.let {
                view.findViewById<ConstraintLayout>(R.id.voucher_container)
                    .setOnClickListener(::onClickPerform)
            }
        }

        override fun onBindViewHolder(item: Voucher, position: Int) {
            imgBackground.onBindThumbnailImage(item.image)
            // Currency "EUR" with value 5 gives "EUR 5"; when both are null the result is " 0",
            // keeping the separating space.
            textBalance.text = "${item.currency ?: ""} ${item.value ?: 0}"
            textTitle.text = item.name
        }
    }
}
