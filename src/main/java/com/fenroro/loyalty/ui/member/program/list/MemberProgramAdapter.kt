/*
 * Shows member loyalty programs as cards in a RecyclerView. onCreateViewHolder inflates each card
 * and gives it a listener that turns a clicked position back into its MemberProgramInfo for the
 * adapter's click listener. onBindViewHolder passes the item at a position to the holder. Each
 * holder finds its views once, then on every bind loads both images and fills in the text fields.
 */
package com.fenroro.loyalty.ui.member.program.list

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
import com.fenroro.loyalty.dao.model.member.MemberProgramInfo
import com.fenroro.loyalty.extension.onBindImage
import com.fenroro.loyalty.extension.onBindThumbnailImage
import com.fenroro.loyalty.extension.setUnderLine
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class MemberProgramAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberProgramInfo>
) : BaseRecyclerViewAdapter<MemberProgramInfo, BaseRecyclerViewHolder<MemberProgramInfo>>(
    context,
    onRecyclerViewClickListener
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<MemberProgramInfo> {
        // The item is looked up with getItem(position) when the click happens rather than captured
        // here, so a recycled holder reports the item at the clicked position.
        return MemberProgramVH(parent.inflateLayout(R.layout.member_program_item_view), object: OnViewClickListener{
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<MemberProgramInfo>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class MemberProgramVH(view: View, viewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<MemberProgramInfo>(view, viewClickListener) {

        private val imgBackground: ImageView = view.findViewById(R.id.img_bg)
        private val imgLogo: ImageView = view.findViewById(R.id.img_logo)
        private val textMember:TextView = view.findViewById(R.id.text_member)
        private val textProgram:TextView = view.findViewById(R.id.text_program)
        private val textValidFrom:TextView = view.findViewById(R.id.text_valid_from)
        private val textValidTill:TextView = view.findViewById(R.id.text_valid_till)
        private val textExpired:TextView = view.findViewById(R.id.text_expired)

        /**
         * Built once per holder and shared by the placeholder, fallback and error options on every
         * bind.
         */
        private val colorDrawable = ColorDrawable(ContextCompat.getColor(view.context, android.R.color.darker_gray))

        init {
            view.findViewById<TextView>(R.id.label_see_details).setUnderLine()
            // Only taps on the program container reach onClickPerform; the see-details label is
            // only underlined here and gets no listener of its own.
            view.findViewById<ConstraintLayout>(R.id.program_container).setOnClickListener(){
                onClickPerform(view)
            }
            // Starts the background with the bundled asset image, or white if it fails to load;
            // the first bind replaces it with the item's own image.
            RequestOptions().error(ColorDrawable(Color.WHITE)).let { options->
                imgBackground.onBindThumbnailImage("file:///android_asset/member_program_bg.png", options)
            }
        }

        override fun onBindViewHolder(item: MemberProgramInfo, position: Int) {

            imgLogo.onBindImage(item.appLogo)

            // In Glide the placeholder shows while loading, the fallback when item.image is null
            // and the error image when loading fails, so each case leaves the same gray block.
            RequestOptions()
                .placeholder(colorDrawable)
                .fallback(colorDrawable)
                .error(colorDrawable).let { options->
                imgBackground.onBindThumbnailImage(item.image, options)
            }

            // isExpired is nullable, so only an explicit true shows the label; null and false both
            // remove it from the layout.
            textExpired.visibility = if (item.isExpired == true) View.VISIBLE else View.GONE
            textProgram.text = item.name
            textMember.text = item.memberName
            textValidFrom.text = item.startTime
            textValidTill.text = item.endTime
        }
    }
}
