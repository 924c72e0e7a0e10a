/*
 * Builds checked/unchecked ColorStateLists for bottom navigation icons, item labels and single
 * menu item icons. Each list pairs the given primary color with the md_grey_500 resource for the
 * unchecked state. The @JvmName functions forward to the BottomNavigationView extensions for
 * static callers.
 */
package com.fenroro.loyalty.extension

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.VectorDrawable
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenroro.loyalty.R

@JvmName("setIconPrimaryColorOf")
fun setIconPrimaryColor(view: BottomNavigationView, primaryColor: Int) = view.setIconPrimaryColor(primaryColor)

@JvmName("setTextPrimaryColorOf")
fun setTextPrimaryColor(view: BottomNavigationView, primaryColor: Int) = view.setTextPrimaryColor(primaryColor)

fun BottomNavigationView.setIconPrimaryColor(primaryColor: Int) {
    // Checked items take primaryColor and unchecked items take the grey. The grey is read from the
    // view's context each call, so it follows the current theme and resources.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(-android.R.attr.state_checked)
    )
    val colors = intArrayOf(
        primaryColor,
        ContextCompat.getColor(context, R.color.md_grey_500)
    )
    itemIconTintList = ColorStateList(states, colors)
}

/**
 * Only VectorDrawable icons are tinted; any other icon type is left as it is. DrawableCompat.wrap
 * returns a drawable that accepts the tint list, and that wrapper replaces the item's icon.
 */
fun MenuItem.setIconTint(context: Context, primaryColor: Int) {
    if (icon is VectorDrawable) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            primaryColor,
            ContextCompat.getColor(context, R.color.md_grey_500)
        )
        val drawable = DrawableCompat.wrap(icon)
        drawable.setTintList(ColorStateList(states, colors))
        icon = drawable
    }
}


/**
 * Uses the same checked/unchecked pair as the icon tint, applied to the item labels.
 */
fun BottomNavigationView.setTextPrimaryColor(primaryColor: Int) {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(-android.R.attr.state_checked)
    )
    val colors = intArrayOf(
        primaryColor,
        ContextCompat.getColor(context, R.color.md_grey_500)
    )
    itemTextColor = ColorStateList(states, colors)
}
