/*
 * Holds one navigation drawer entry, with its id, title, icon, check and expand state and optional
 * child entries, and builds the fixed top-level menu. getMenuData looks up each title through the
 * Resources it is given and pairs it with a view id and a drawable id. It adds five entries and
 * sets children on none of them.
 */
package com.fenroro.loyalty.ui.home

import android.content.res.Resources
import com.fenroro.loyalty.R

class NavMenuData {

    var menuId = 0
    var menuTitle: String? = null
    var menuIconDrawable = 0
    var isCheckable = false
    var count = 0
    var parentId = 0
    var isChecked = false
    var isExpanded = false
    var subNavMenuDataList: List<NavMenuData>? = null

    constructor(menuId: Int, title: String, drawableResId: Int) {
        this.menuId = menuId
        menuTitle = title
        menuIconDrawable = drawableResId
    }

    /**
     * Only this constructor can mark an entry checkable; the other one leaves isCheckable false.
     */
    constructor(menuId: Int, title: String, drawableResId: Int, checkable: Boolean) {
        this.menuId = menuId
        menuTitle = title
        menuIconDrawable = drawableResId
        this.isCheckable = checkable
    }

    /**
     * A missing child list and an empty one both count as a leaf entry.
     */
    val isSubMenu: Boolean
        get() = subNavMenuDataList != null && subNavMenuDataList!!.isNotEmpty()

    companion object {
        // Builds a new list on each call, in the order the entries are added.
        fun getMenuData(resource: Resources): List<NavMenuData> {
            val navMenuDataList: MutableList<NavMenuData> = ArrayList()

            var title = resource.getString(R.string.nav_menu_about_loyalty)
            navMenuDataList.add(NavMenuData(R.id.nav_item_about, title, R.drawable.ic_info_black_24dp))

            title = resource.getString(R.string.nav_menu_all_loyalty_programs)
            navMenuDataList.add(NavMenuData(R.id.nav_item_all_program, title, R.drawable.ic_benefits_twotone_24dp))

            title = resource.getString(R.string.nav_menu_venues)
            navMenuDataList.add(NavMenuData(R.id.nav_item_all_venues, title, R.drawable.ic_store_mall_directory_twotone_24dp))

            title = resource.getString(R.string.nav_menu_support)
            navMenuDataList.add(NavMenuData(R.id.nav_item_feedback, title, R.drawable.ic_outline_thumb_up_24px))

            title = resource.getString(R.string.settings)
            navMenuDataList.add(NavMenuData(R.id.nav_item_settings, title, R.drawable.ic_outline_settings_24px))

            return navMenuDataList
        }
    }
}
