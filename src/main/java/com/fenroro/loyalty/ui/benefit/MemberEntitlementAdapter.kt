/*
 * Lists member entitlements as clickable rows with an icon, a name, a validity date and an arrow
 * tinted with the adapter's primary color. The adapter inflates the row layout, hands primaryColor
 * to each new holder, and binds by passing the item at the position to the holder. A row tap goes
 * from the holder's OnViewClickListener back to the adapter. The adapter resolves the item at that
 * position and passes it to the optional OnRecyclerViewClickListener.
 */
package com.fenroro.loyalty.ui.benefit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class MemberEntitlementAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberEntitlement>?
) : BaseRecyclerViewAdapter<MemberEntitlement, BaseRecyclerViewHolder<in MemberEntitlement>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<MemberEntitlement> {
        val view = inflater.inflate(R.layout.member_entitlement_item_view, parent, false)
        // primaryColor is read from the base adapter when the holder is created, so only newly
        // created holders pick up a change to it.
        return EntitlementVH(
            view,
            primaryColor,
            object : OnViewClickListener {
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    // Resolving the item at tap time keeps the click tied to whatever row the
                    // recycled holder currently shows. With no outer listener, taps do nothing.
                    onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
                }
            }
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in MemberEntitlement>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Unlike the voucher holder, the listener here is non-null and the whole row is made clickable
     * unconditionally.
     */
    class EntitlementVH(
        view: View,
        @ColorInt primaryColor: Int,
        onViewClickListener: OnViewClickListener
    )  : BaseRecyclerViewHolder<MemberEntitlement>(view, onViewClickListener) {

        private val imgIcon: ImageView = view.findViewById(R.id.img_icon)
        private val textTitle: TextView = view.findViewById(R.id.text_name)
        private val textDate: TextView = view.findViewById(R.id.text_date)

        init {
            // The arrow tint is applied once at creation rather than on every bind, because the
            // color is the same for all rows.
            setImageTintColor(view.findViewById<AppCompatImageView>(R.id.img_arrow), primaryColor)
            view.setOnClickListener {
                onClickPerform(it)
            }
        }

        override fun onBindViewHolder(item: MemberEntitlement, position: Int) {
            // No RequestOptions are passed, so the placeholder and error handling are whatever
            // onBindThumbnailImage does by default.
            onBindThumbnailImage(
                imgIcon,
                item.image
            )

            textTitle.text = item.name

            // A null expiryDate shows as "Valid Until: null".
            textDate.text = String.format("Valid Until: %s", item.expiryDate)
        }
    }
}
