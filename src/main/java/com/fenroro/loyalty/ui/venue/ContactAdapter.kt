/*
 * Lists Contact rows and turns a tap on a row into an action chosen by the row's id: the dialer,
 * the email app or the browser, each given the row's name. TabViewHolder shows the name and icon.
 * Its root view passes clicks to onClickPerform of the base holder, which is given the listener
 * built in onCreateViewHolder.
 */
package com.fenroro.loyalty.ui.venue

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.inflateView
import com.fenroro.loyalty.extension.openChromeBrowser
import com.fenroro.loyalty.extension.openDialApp
import com.fenroro.loyalty.extension.openEmailApp
import com.fenroro.loyalty.extension.setImageTintColor
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.helper.recyclerview.OnViewClickListener

class ContactAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<Contact>?,

    ) : BaseRecyclerViewAdapter<Contact, BaseRecyclerViewHolder<in Contact>>(
    context,
    onRecyclerViewClickListener
) {

    // Create view holder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<in Contact> {
        // Each holder gets its own listener. The listener looks the item up by position at tap
        // time, so it acts on whatever item sits at that position then.
        return TabViewHolder(
            parent.inflateView(inflater, R.layout.layout_address_view), primaryColor,
            object : OnViewClickListener {
                override fun onViewClick(
                    viewHolder: RecyclerView.ViewHolder,
                    view: View,
                    position: Int
                ) {
                    val item = getItem(position)

                    // Ids that match none of the three cases do nothing. For example, id
                    // R.id.item_call with name "123" opens the dialer with "123".
                    when(item.id) {
                        // context must be an Activity here, or the cast throws ClassCastException
                        // on tap.
                        R.id.item_call->{(context as Activity).openDialApp(item.name)}
                        R.id.item_email->{(context as Activity).openEmailApp(item.name)}
                        R.id.item_website->{(context as Activity).openChromeBrowser(item.name)}
                    }
                }
            }
        )
    }

    // Bind view holder
    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<in Contact>, position: Int,
    ) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Tab View Holder
     * */
    inner class TabViewHolder(view: View, primaryColor: Int, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<Contact>(view, onViewClickListener) {

        private val textValue = view.findViewById<AppCompatTextView>(R.id.text_value)
        private val imgIcon = view.findViewById<AppCompatImageView>(R.id.img_icon)

        /**
         * The tint is set once per holder because primaryColor is fixed for the adapter, and
         * binding never changes it.
         */
        init {
            view.setOnClickListener { onClickPerform(it) }
            imgIcon.setImageTintColor(primaryColor)
        }

        // Bind values
        override fun onBindViewHolder(item: Contact, position: Int) {
            textValue.text = item.name
            // thumbnail must be a drawable resource id; an unknown id makes getDrawable throw
            // Resources.NotFoundException.
            imgIcon.setImageDrawable(ContextCompat.getDrawable(imgIcon.context,item.thumbnail))
        }
    }
}
