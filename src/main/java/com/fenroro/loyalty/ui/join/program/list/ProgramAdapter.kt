/*
 * Shows loyalty programs in a RecyclerView, one card per ProgramInfo. The adapter inflates each
 * card into a ProgramViewHolder and forwards clicks that the holder reports to the caller's
 * listener, together with the item at the clicked position. The holder sets up the fixed parts of
 * the card once in its constructor. It fills the per-item image and text on every bind, so a
 * reused card never keeps a previous item's values.
 */
package com.fenroro.loyalty.ui.join.program.list

import android.content.Context
import android.graphics.Color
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
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.extension.convertToNumberFormat
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class ProgramAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<ProgramInfo>?
) : BaseRecyclerViewAdapter<ProgramInfo, BaseRecyclerViewHolder<in ProgramInfo>>(
    context,
    onRecyclerViewClickListener
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<ProgramInfo> {
        // The anonymous listener looks up the item by the position passed at click time instead of
        // capturing one item, because a single holder is reused for many positions.
        return ProgramViewHolder(
            parent.inflateLayout(R.layout.program_item_view),
            object : OnViewClickListener {
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    // When the adapter was built with a null listener, clicks end here with no
                    // effect.
                    onRecyclerViewClickListener?.onItemViewClick(
                        getItem(position), viewHolder, view, position
                    )
                }
            }
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in ProgramInfo>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class ProgramViewHolder(view: View, viewClickListener: OnViewClickListener?)
        : BaseRecyclerViewHolder<ProgramInfo>(view, viewClickListener) {

        private val imgBackground: ImageView = view.findViewById(R.id.img_bg)
        private val textProgram: TextView = view.findViewById(R.id.text_program)
        private val textCost: TextView = view.findViewById(R.id.text_cost)

        private val textDuration: TextView = view.findViewById(R.id.text_duration)
        private val textVouchers: TextView = view.findViewById(R.id.text_vouchers)
        private val textPoints: TextView = view.findViewById(R.id.text_points)
        private val textEntitlements: TextView = view.findViewById(R.id.text_entitlements)

        private val labelEnroll: TextView = view.findViewById<TextView>(R.id.label_enroll).apply {
            setUnderLine()
        }

        /**
         * One gray drawable per holder serves as placeholder, fallback and error image. A card
         * whose image is loading, missing or failing therefore shows gray rather than the picture
         * of the item it last displayed.
         */
        private val colorDrawable: ColorDrawable =
            ColorDrawable(ContextCompat.getColor(view.context, android.R.color.darker_gray))

        init {
            // This load targets the same view as the per-item load in onBindViewHolder, so each
            // bind replaces this asset image.
            imgBackground.onBindThumbnailImage(
                "file:///android_asset/program_bg.png",
                RequestOptions().error(ColorDrawable(Color.WHITE))
            )
            view.findViewById<TextView>(R.id.label_see_details).setUnderLine()
            // Click handlers are attached only when a listener exists. Without one, neither the
            // card nor the enroll label gets a click handler here.
            if (onViewClickListener != null) {
                view.findViewById<ConstraintLayout>(R.id.program_container)
                    .setOnClickListener(::onClickPerform)
                labelEnroll.setOnClickListener(::onClickPerform)
            }
        }

        override fun onBindViewHolder(item: ProgramInfo, position: Int) {
            imgBackground.onBindThumbnailImage(
                item.image,
                RequestOptions()
                    .placeholder(colorDrawable)
                    .fallback(colorDrawable)
                    .error(colorDrawable)
            )
            textProgram.text = item.name
            // Only free == true shows "Free", while null or false falls through to the price. The
            // price string is parsed as a double and truncated, so "1499.99" becomes 1499. A null
            // or unparseable price gives 0, and a null currency leaves a leading space.
            textCost.text = if (item.free == true) "Free" else {
                String.format(
                    "%s %s", item.currency ?: "",
                    (item.price?.toDoubleOrNull()?.toInt() ?: 0).convertToNumberFormat()
                )
            }
            labelEnroll.text =
                if (item.memberSelfActivation == true)
                    itemView.context.getString(R.string.label_enroll_now)
                else
                    itemView.context.getString(R.string.send_inquiry)
            // A null validityDays shows "0 Days".
            textDuration.text = String.format(
                "%d Days",
                item.validityDays ?: 0
            )
            // totalValue and totalPoints are shown as they are, with "0.0" when null. They are not
            // truncated to a whole number the way the price is.
            textVouchers.text =
                String.format("%s %s", item.currency ?: "", item.totalValue ?: "0.0")
            textPoints.text = String.format("%s %s", item.currency ?: "", item.totalPoints ?: "0.0")
            textEntitlements.text = String.format("%d", item.entitlementsCount ?: 0)
        }
    }
}
