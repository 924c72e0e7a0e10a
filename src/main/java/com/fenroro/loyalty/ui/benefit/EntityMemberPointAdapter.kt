/*
 * Shows member voucher balances as a list of tappable cards, each with a thumbnail, name, balance,
 * expiry date and cashback line. The adapter inflates one card layout for every row and delegates
 * binding to the holder, which fills every view from a single MemberVoucher. Taps go from the
 * card, through the holder's OnViewClickListener, back to the adapter. The adapter then looks up
 * the item at the reported position and forwards it to the optional OnRecyclerViewClickListener.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class EntityMemberPointAdapter(
    context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberVoucher>?
) : BaseRecyclerViewAdapter<MemberVoucher, BaseRecyclerViewHolder<in MemberVoucher>>(
    context, onRecyclerViewClickListener
) {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseRecyclerViewHolder<MemberVoucher> {
        // Inflates without attaching to the parent, because RecyclerView attaches the returned
        // holder's view itself.
        val view = inflater.inflate(R.layout.member_point_item_view, parent, false)
        return MemberPointVH(view, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The item is looked up when the tap happens, not captured when the holder is
                // created, so a recycled holder reports its current row's item. If no listener was
                // given, the tap is silently dropped.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in MemberVoucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class MemberPointVH(view: View, onViewClickListener: OnViewClickListener?)
        : BaseRecyclerViewHolder<MemberVoucher>(view, onViewClickListener) {

        private val imgIcon: ImageView = view.findViewById(R.id.img_bg)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textBalance: TextView = view.findViewById(R.id.text_cost)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        /**
         * Made visible once when the holder is built. Binding never hides it, so every row shows
         * the cashback text.
         */
        private val textInfo: TextView = view.findViewById<TextView>(R.id.promo_view).apply {
            visibility = View.VISIBLE
        }

        init {
            // This adapter always passes a non-null listener object, so the card container is
            // always clickable here.
            if (onViewClickListener != null) {
                view.findViewById<ConstraintLayout>(R.id.voucher_card_container).apply {
                    setOnClickListener {
                        onClickPerform(it)
                    }
                }
            }
        }

        override fun onBindViewHolder(item: MemberVoucher, position: Int) {
            val imagePath = item.image
            // The same gray ColorDrawable is used for placeholder, fallback and error. Loading, a
            // null path and a failed load therefore all show the same gray block.
            onBindThumbnailImage(
                imgIcon,
                imagePath,
                RequestOptions()
                    .placeholder(
                        ColorDrawable(
                            ContextCompat.getColor(
                                itemView.context,
                                android.R.color.darker_gray
                            )
                        )
                    )
                    .fallback(
                        ColorDrawable(
                            ContextCompat.getColor(
                                itemView.context,
                                android.R.color.darker_gray
                            )
                        )
                    )
                    .error(
                        ColorDrawable(
                            ContextCompat.getColor(
                                itemView.context,
                                android.R.color.darker_gray
                            )
                        )
                    )
            )

            textTitle.text = item.name

            val currency = item.currency
            val value = item.balance
            // A missing currency becomes an empty string and a missing balance becomes 0. For
            // example, currency null and balance 150 gives " 150" with a leading space, and "USD"
            // with a null balance gives "USD 0".
            textBalance.text = String.format("%s %s", currency ?: "", value ?: 0)

            // A null expiryDate is formatted by %s as the text "null".
            textExpiryDate.text = String.format("Valid Until: %s", item.expiryDate)

            val cashBack = item.billPointPercentage
            // %% prints a literal percent sign, so a percentage of 5 gives "Collect 5% cashback on
            // every spend". A null percentage falls back to "0".
            textInfo.text =
                String.format("Collect %s%% cashback on every spend", cashBack ?: "0")
        }
    }
}
