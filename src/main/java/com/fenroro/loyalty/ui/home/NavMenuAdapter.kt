/*
 * Renders a navigation drawer menu from NavMenuData, picking one of three view types per row: an
 * expandable header, a plain item or a switch item. Each NavViewHolder reports clicks to the
 * adapter through NavMenuClickListener. Header clicks toggle the item's isExpanded flag in place.
 * Item and switch clicks go to the optional OnRecyclerViewClickListener along with the row's data.
 */
package com.fenroro.loyalty.ui.home

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewAdapter
import com.fenroro.loyalty.helper.recyclerview.BaseRecyclerViewHolder
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener
import com.fenroro.loyalty.utils.DrawableUtil

class NavMenuAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<NavMenuData>?):BaseRecyclerViewAdapter<NavMenuData, BaseRecyclerViewHolder<in NavMenuData>>(context, onRecyclerViewClickListener), NavMenuClickListener{

    companion object{

        /**
         * View type codes returned by getItemViewType and stored in each holder to decide how its
         * clicks are routed.
         */
        val MENU_TYPE = 1
        val MENU_ITEM_TYPE = 2
        val MENU_ITEM_SWITCH_TYPE = 3

    }

    override fun getItemViewType(position: Int): Int {

        // isSubMenu takes priority over isCheckable. A sub menu row is MENU_TYPE even if
        // checkable; otherwise a checkable row is MENU_ITEM_SWITCH_TYPE and the rest are
        // MENU_ITEM_TYPE.
        return when (getItem(position).isSubMenu){

            true -> MENU_TYPE

            false -> if (getItem(position).isCheckable)
                MENU_ITEM_SWITCH_TYPE else MENU_ITEM_TYPE

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NavMenuData> {

        // All three view types share one layout; the type only changes click handling in the
        // holder.
        val view = inflater.inflate(R.layout.nav_menu_item_view, parent, false)
        return NavViewHolder(view, viewType, primaryColor, this)

    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in NavMenuData>, position: Int) {

        viewHolder.onBindViewHolder(getItem(position), position)

    }

    override fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // The flag is flipped on the data first so that a rebind keeps it, then copied to the
        // holder.
        getItem(position).isExpanded = !getItem(position).isExpanded
        (viewHolder as NavViewHolder).expanded = getItem(position).isExpanded

    }

    override fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int) {

        onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)

    }

    /**
     * Passes null to the base holder, so clicks go only through navMenuClickListener, which is set
     * up in init.
     */
    class NavViewHolder(view: View, private val viewType: Int, primaryColor: Int, private val navMenuClickListener: NavMenuClickListener):BaseRecyclerViewHolder<NavMenuData>(view, null), CompoundButton.OnCheckedChangeListener{

        private var menuIcon: ImageView
        private var menuTitle: TextView

        var expanded = false
        private var subMenuAvail = false
        private var checkable = false

        init {

            menuIcon = view.findViewById(R.id.menu_icon)
            menuTitle = view.findViewById(R.id.menu_title)

            menuIcon.background = DrawableUtil.getOvalShapeDrawable(primaryColor)

            itemView.setOnClickListener(::onNavItemClick)

        }

        fun setSubMenuAvail(checkable: Boolean, subMenuAvail: Boolean) {

            this.checkable = checkable
            this.subMenuAvail = subMenuAvail

        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

            // Ignores changes not caused by the user pressing the button, such as code setting
            // isChecked.
            if (!buttonView.isPressed) {
                return
            }

            val position = adapterPosition

            // A holder with no adapter position has no item to update, so the switch is flipped
            // back to its previous state.
            if (position == RecyclerView.NO_POSITION) {

                buttonView.isChecked = !isChecked
                return

            }

            // Only switch rows report checked changes.
            if (viewType== MENU_ITEM_SWITCH_TYPE)
                navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, buttonView, position)

        }

        private fun onNavItemClick(view: View) {

            val position = adapterPosition

            if (position == RecyclerView.NO_POSITION) {
                return

            }

            when (viewType) {

                MENU_TYPE -> navMenuClickListener.onMenuClick(this, position)
                MENU_ITEM_TYPE, MENU_ITEM_SWITCH_TYPE -> navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, view, position)

            }

        }

        override fun onBindViewHolder(item: NavMenuData, position: Int) {

            // The click listener is on itemView, so the view passed to click callbacks carries the
            // menu id as its view id.
            itemView.id = item.menuId

            expanded = item.isExpanded
            setSubMenuAvail(item.isCheckable, item.isSubMenu)
            menuTitle.text = item.menuTitle

            val iconRes = item.menuIconDrawable

            try {

                // A value of zero or less means no icon, and an id that cannot be found also
                // clears the icon instead of failing the bind.
                menuIcon.setImageDrawable(if (iconRes>0) ContextCompat.getDrawable(itemView.context, iconRes) else null)

            }catch (ex: Resources.NotFoundException){

                menuIcon.setImageDrawable(null)

            }

        }

    }

}
