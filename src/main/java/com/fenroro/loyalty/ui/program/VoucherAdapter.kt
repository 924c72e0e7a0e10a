/*
 * Shows Voucher items as rows inflated from voucher_item_view, each held by the nested VoucherVH
 * with an icon, a name and a "Worth of" balance line. The inherited primaryColor is handed to
 * every holder, which applies it to the balance text and the arrow once at creation, so binding
 * only swaps image and text. A click anywhere on a row goes through the holder's inherited
 * onClickPerform to the bridge created here, which resolves the item at the clicked position and
 * passes it to the optional list listener.
 */
package com.fenroro.loyalty.ui.program

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class VoucherAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<Voucher>?
) : BaseRecyclerViewAdapter<Voucher, BaseRecyclerViewHolder<in Voucher>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Voucher> {
        val view = inflater.inflate(R.layout.voucher_item_view, parent, false)
        return VoucherVH(view, primaryColor, object: OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Looking the item up at click time keeps the reported Voucher in step with what
                // the holder shows after recycling.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Voucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }


    class VoucherVH(
        view: View,
        primaryColor: Int,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<Voucher>(view, onViewClickListener) {

        private val imgIcon : ImageView = view.findViewById(R.id.img_icon)
        private val textTitle : TextView = view.findViewById(R.id.text_name)
        /**
         * The view is looked up as an AppCompatTextView and colored while the field initializes,
         * which runs before the init block below.
         */
        private val textBalance : TextView = view.findViewById<AppCompatTextView>(R.id.text_balance)
            .apply {
                setTextColor(primaryColor)
            }

        init {
            view.findViewById<ImageView>(R.id.img_arrow).setImageTintColor(primaryColor)

            // The root view is the click target, unlike PointVH, which attaches its handler to an
            // inner container.
            view.setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: Voucher, position: Int) {
            imgIcon.onBindThumbnailImage(item.image)
            textTitle.text = item.name
            // Currency "USD" with value 20 gives "Worth of USD 20". A null currency or value is
            // left out as an empty string.
            textBalance.text = String.format("Worth of %s %s", item.currency ?: "", item.value ?: "")
        }
    }
}
