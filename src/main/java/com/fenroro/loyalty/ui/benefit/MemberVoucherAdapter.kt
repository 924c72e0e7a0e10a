/*
 * Lists MemberVoucher items in a RecyclerView with two row types, used and available, chosen by
 * getItemViewType from isUsed. The type is passed into MemberVoucherVH, whose init sets up the row
 * once: the badge, title line limit, and whether the balance and date show. The adapter's
 * primaryColor is captured when each holder is created and used to colour the used badge, the
 * balance text and the arrow. Clicks anywhere on the row go to the optional adapter listener with
 * the item at the clicked position.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener
import com.fenroro.loyalty.utils.DimensionUtil
import com.fenroro.loyalty.utils.DrawableUtil

class MemberVoucherAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberVoucher>?) :
    BaseRecyclerViewAdapter<MemberVoucher, BaseRecyclerViewHolder<in MemberVoucher>>(context, onRecyclerViewClickListener) {

    /**
     * A null or false isUsed counts as available. The two resource ids are used as view-type
     * constants because they are distinct ints.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isUsed == true)
            R.id.item_used
        else
            R.id.item_available
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<MemberVoucher> {
        val view = inflater.inflate(R.layout.member_voucher_item_view, parent, false)
        // The colour is read once per holder creation, so a holder keeps the colour it was built
        // with when it is recycled.
        val primaryColor = primaryColor
        val listener = object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        }
        // All setup that depends on the row type happens in the holder's init. RecyclerView only
        // reuses a holder for the same view type, so binding never has to undo it.
        return MemberVoucherVH(view, viewType, primaryColor, listener)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in MemberVoucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position),position)
    }

    /**
     * Unlike MemberPointVH, the listener here is non-null, so the click handler is always
     * attached.
     */
    class MemberVoucherVH(view: View, viewType: Int, @ColorInt primaryColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<MemberVoucher>(view, onViewClickListener) {
        /**
         * 6dp is converted to pixels for the current screen density and used for the badge
         * corners.
         */
        val cornerRadius = DimensionUtil.dpToPx(view.context, 6f)
        private val imgIcon: ImageView
        private val textUsed: TextView
        private val textTitle: TextView
        private val textBalance: TextView
        private val textDate: TextView

        init {
            // Every type returned by getItemViewType makes exactly one of these flags true.
            val isUsed = viewType == R.id.item_used
            val isAvailable = viewType == R.id.item_available

            imgIcon = view.findViewById(R.id.img_icon)

            textUsed = view.findViewById<AppCompatTextView>(R.id.text_is_used).apply {
                isVisible = isUsed
                if (isUsed)
                    // Rounded top-left and bottom-right corners only
                    this.background = DrawableUtil.getShapeDrawable(
                        floatArrayOf(
                            cornerRadius, cornerRadius, 0f, 0f,
                            cornerRadius, cornerRadius, 0f, 0f
                        ),
                        primaryColor
                    )
            }
            textTitle = view.findViewById<TextView>(R.id.text_name).apply {
                // Used rows hide the balance and date, and their title may wrap to two lines.
                // Available rows keep the title to one line.
                maxLines = if (isUsed) 2 else 1
            }
            textBalance = view.findViewById<TextView>(R.id.text_balance).apply {
                isVisible = isAvailable
                setTextColor(primaryColor)
            }
            textDate = view.findViewById<TextView>(R.id.text_date).apply {
                isVisible = isAvailable
            }

            view.findViewById<AppCompatImageView>(R.id.img_arrow).setImageTintColor(primaryColor)

            // The whole item view takes the click, not an inner container.
            view.setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: MemberVoucher, position: Int) {
            // No RequestOptions are passed here, unlike the point adapter's gray placeholder
            // setup.
            imgIcon.onBindThumbnailImage(item.image)
            textTitle.text = item.name

            // When partialRedemption is true, "SGD" and 50 give "Balance SGD 50". When it is false
            // or null, they give "Worth of SGD 50". A null balance has no default here and prints
            // as "null".
            textBalance.text = if (item.partialRedemption == true) String.format(
                "Balance %s %s",
                item.currency.orEmpty(),
                item.balance
            ) else String.format(
                "Worth of %s %s",
                item.currency.orEmpty(),
                item.balance
            )
            // The text is set for used rows as well, even though the view is hidden for them.
            textDate.text = String.format(
                "Valid Until: %s",
                item.expiryDate
            )
        }
    }
}
