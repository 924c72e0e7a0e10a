/*
 * Shows member point balances from MemberVoucher items in a RecyclerView, using one layout for
 * every row. onCreateViewHolder inflates the row and wraps an OnViewClickListener that looks up
 * the item at the clicked position with getItem and passes it to the optional adapter-level
 * listener. MemberPointVH finds its views once, hides the info text, and attaches the click
 * handler only when a listener exists. onBindViewHolder then fills in the image, name, currency
 * with balance, and expiry text for each item.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class MemberPointAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberVoucher>?) :
    BaseRecyclerViewAdapter<MemberVoucher, BaseRecyclerViewHolder<in MemberVoucher>>(context, onRecyclerViewClickListener) {

    /**
     * viewType is ignored, so every row inflates member_point_item_view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<MemberVoucher> {
        val view = inflater.inflate(R.layout.member_point_item_view, parent, false)
        // The item is read with getItem at click time, using the position given to onViewClick. If
        // the adapter was built with a null listener, the ?. call makes clicks do nothing.
        val listener = object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        }
        return MemberPointVH(view, listener)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in MemberVoucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position),position)
    }

    class MemberPointVH(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<MemberVoucher>(view, onViewClickListener) {

        /**
         * These views are looked up once per holder, so binding a recycled holder does not repeat
         * findViewById.
         */
        private val imgIcon = view.findViewById<ImageView>(R.id.img_bg)
        private val textTitle = view.findViewById<TextView>(R.id.text_title)
        private val textBalance = view.findViewById<TextView>(R.id.text_cost)
        private val textExpiryDate = view.findViewById<TextView>(R.id.text_expiry_date)

        init {
            val textInfo = view.findViewById<AppCompatTextView>(R.id.text_info)
            // text_info is hidden here and never shown again during binding, so it stays hidden
            // for every row.
            textInfo.isVisible = false

            // The click handler goes on the voucher_card_container only, not on the whole item
            // view, and is set only when a listener was passed in.
            onViewClickListener?.let {
                val voucherContainer = view.findViewById<ConstraintLayout>(R.id.voucher_card_container)
                voucherContainer.setOnClickListener { onClickPerform(it) }
            }
        }

        override fun onBindViewHolder(item: MemberVoucher, position: Int) {
            // The same darker_gray ColorDrawable is used while loading, when item.image is null
            // (fallback), and when the load fails.
            imgIcon.onBindThumbnailImage(item.image,
                RequestOptions()
                    .placeholder(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                    .fallback(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                    .error(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
            )
            textTitle.text = item.name
            // For example, currency "SGD" with balance 120 gives "SGD 120". A null currency with a
            // null balance gives " 0", a leading space followed by the default 0.
            textBalance.text = String.format(
                "%s %s",
                item.currency.orEmpty(),
                item.balance ?: 0
            )
            // The expiry value is inserted through %s as it is, so a null expiryDate shows as the
            // text "null".
            textExpiryDate.text = String.format(
                "Valid Until: %s",
                item.expiryDate
            )
        }
    }
}
