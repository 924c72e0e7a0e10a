/*
 * Horizontal two-tab switch for available and used vouchers, built entirely in code. init creates
 * the fixed TabItem list, reads the corner radius and inflates one weighted tab view per item,
 * using the item's id as the view id and the item itself as the tag. Selection is driven by
 * selectedTabItemId, which selectTabItemAt changes after consulting tabClickListener. Backgrounds
 * and label colours are state lists derived from the accent colour, so a selection change only
 * flips isSelected. onSaveInstanceState and initWithSaveInstanceState carry the selected id across
 * recreation.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.fenroro.loyalty.R
import com.fenroro.loyalty.utils.ColorUtil
import com.fenroro.loyalty.utils.DimensionUtil
import com.fenroro.loyalty.utils.DrawableUtil

class SwitchTabLayout : LinearLayout {

    companion object {
        const val SELECTED_TAB_ITEM_ID = "selected_tab_item_id"
    }

    private lateinit var mTabItemList: List<TabItem>
    private var savedInstanceState: Bundle? = null
    private var mSelectedTabIndex: Int? = -1
    var tabClickListener: ITabClickListener? = null
    private var cornerRadius: Float = 8.0f
    /**
     * Initialised from the theme's colorAccent; property initialisers run before the constructor
     * bodies, so init already sees this colour.
     */
    private var mAccentColor: Int = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
    /**
     * -1 means no explicit choice yet; in that case the first tab is shown as selected, by
     * position in addTab and by child index in setTintColor.
     */
    var selectedTabItemId: Int = -1

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val tabItems = ArrayList<TabItem>()
        tabItems.add(TabItem(R.id.item_available, context.getString(R.string.available_vouchers)))
        tabItems.add(TabItem(R.id.item_used, context.getString(R.string.used_vouchers)))

        mTabItemList = tabItems
        this.orientation = HORIZONTAL

        val a = context.obtainStyledAttributes(attrs, R.styleable.SwitchTabLayout)
        // Defaults to 20dp converted to pixels when the attribute is absent.
        cornerRadius = a.getDimension(R.styleable.SwitchTabLayout_switch_corner_radius, DimensionUtil.dpToPx2(context, 20.0f))
        a.recycle()

        removeAllViews()
        for ((index, tabItem) in mTabItemList.withIndex()) {
            // Position must be set before addTab, which uses it for the default selection and for
            // the margins.
            tabItem.position = index
            addTab(tabItem)
        }
    }

    private fun addTab(tabItem: TabItem) {

        val tabView = LayoutInflater.from(context).inflate(R.layout.switch_tab_item, this, false)
        tabView.id = tabItem.tabItemId
        tabView.tag = tabItem
        tabView.background = getSelectionDrawable(mAccentColor)
        tabView.isSelected = if (selectedTabItemId == -1) { tabItem.position == 0 } else { tabView.id == selectedTabItemId }

        val txtTitle = tabView.findViewById<TextView>(R.id.text_tab_title)
        txtTitle.text = tabItem.tabTitle
        setLabelColor(txtTitle, mAccentColor)

        tabView.setOnClickListener { v -> selectTabItemAt(v.id, true) }

        val lp = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        )
        // Even positions get a 20px end margin and odd ones a 20px start margin, so tabs 0 and 1
        // sit 40 pixels apart.
        if (tabItem.position % 2 == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.marginEnd = 20
            } else {
                lp.rightMargin = 20
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.marginStart = 20
            } else {
                lp.leftMargin = 20
            }
        }
        addView(tabView, lp)

    }

    /**
     * Recolours every tab group, rebuilds its background and then re-derives isSelected from
     * selectedTabItemId. Setting isSelected on the group also passes the state to its children, so
     * the title colour follows.
     */
    fun setTintColor(color: Int) {

        this.mAccentColor = color

        val childCount = this.childCount

        (0 until childCount).forEach {
            val child = getChildAt(it)
            if (child != null && child is ViewGroup) {
                val label = child.findViewById<TextView>(R.id.text_tab_title)
                setLabelColor(label, color)
                child.background = getSelectionDrawable(color)
                child.isSelected =
                    if (selectedTabItemId == -1) { it == 0 }
                    else { child.id == selectedTabItemId }
            }
        }
    }

    /**
     * White while selected or pressed, accent colour otherwise; the empty state set must stay last
     * as the fallback.
     */
    private fun setLabelColor(textView: TextView, @ColorInt accentColor: Int) {
        val textColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                Color.WHITE,
                Color.WHITE,
                accentColor
            )
        )
        textView.setTextColor(textColor)
    }

    /**
     * Entries are matched in order, so selected beats pressed, and the empty state set is the
     * fallback for an idle tab; the 200 ms fades animate the switch between them.
     */
    private fun getSelectionDrawable(@ColorInt accentColor: Int): Drawable {
        val drawable = StateListDrawable()
        drawable.setEnterFadeDuration(200)
        drawable.setExitFadeDuration(200)
        drawable.addState(
            intArrayOf(android.R.attr.state_selected),
            DrawableUtil.getShapeDrawable(cornerRadius, accentColor)
        )
        drawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            DrawableUtil.getShapeDrawable(cornerRadius, ColorUtil.manipulateColor(accentColor))
        )
        drawable.addState(
            intArrayOf(),
            DrawableUtil.getShapeDrawable(cornerRadius, Color.TRANSPARENT, 2, accentColor)
        )
        return drawable
    }

    /**
     * Reselecting the current id returns at once without calling the listener. The listener is
     * asked only for the matched tab. Its false result leaves every tab as it was when isPressed
     * is true.
     */
    fun selectTabItemAt(tabItemId: Int, isPressed: Boolean) {

        Log.d("Switch", "####selectTabItemAt -> $tabItemId")

        if (selectedTabItemId == tabItemId) {
            return
        }
        val count = this.childCount
        // The listener is asked before any tab changes, so a rejection leaves the selection alone.
        val matchedIndex = (0 until count).firstOrNull { getChildAt(it).tag != null && getChildAt(it).id == tabItemId }
        // Having no listener counts as approval through the elvis. Example: the listener returns
        // false and isPressed is false, so callback is false, but the check below fails and the
        // tabs still switch.
        val callback = matchedIndex == null || tabClickListener?.onTabSelected(mTabItemList[matchedIndex], isPressed) ?: true
        if (!callback && isPressed) {
            return
        }

        (0 until count).forEach {
            val child = getChildAt(it)
            val tabItem = child.tag
            if (tabItem != null) {
                val matched = child.id == tabItemId
                if (matched) {
                    mSelectedTabIndex = it
                }
                (tabItem as TabItem).selected = matched
                child.isSelected = matched
                child.findViewById<TextView>(R.id.text_tab_title).isSelected = matched
                selectedTabItemId = tabItemId
            }
        }
    }

    /**
     * Stores the bundle, restores the saved tab from it and shows that tab as selected.
     */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState
        // Restoring first matters, because setTintColor reads selectedTabItemId to decide which
        // tab looks selected.
        restoreSelectedITemId()
        setTintColor(mAccentColor)
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Writes -1 when no tab was picked since construction, which later restores to the
        // first-tab default.
        outState.putInt(SELECTED_TAB_ITEM_ID, selectedTabItemId)
    }

    private fun restoreSelectedITemId() {
        savedInstanceState?.let {
            // A bundle without the key keeps the current id.
            if (it.containsKey(SELECTED_TAB_ITEM_ID)) {
                selectedTabItemId = it.getInt(SELECTED_TAB_ITEM_ID, -1)
            }
        }
    }

    /**
     * Returning false vetoes a pressed selection; otherwise the result does not change what
     * happens.
     */
    interface ITabClickListener {
        fun onTabSelected(tabItem: TabItem, isPressed: Boolean): Boolean
    }

}
