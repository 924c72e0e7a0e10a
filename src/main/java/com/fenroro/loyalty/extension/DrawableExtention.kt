/*
 * Tints drawables with color filters. One helper multiplies a color into a bitmap drawable. The
 * toolbar helpers walk the toolbar's children and apply a SRC_ATOP filter to image button icons
 * and to the icons of action menu items, and the plain colorizeToolbar function forwards to the
 * Toolbar extension.
 */
package com.fenroro.loyalty.extension

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import androidx.annotation.ColorInt
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

/**
 * Acts on the drawable argument, not the receiver; null and non-bitmap drawables are left as they
 * are. MULTIPLY scales each pixel by the color, so white areas take the color and black stays
 * black.
 */
fun Drawable.applyColor(drawable: Drawable?, @ColorInt color: Int) {
    if (drawable == null)
        return
    if (drawable is BitmapDrawable) {
        // mutate so the filter doesn't apply to other users of the same drawable state
        (drawable.mutate() as BitmapDrawable).colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}

/**
 * This method will apply color filter for toolbar items including overflow menu
 * @param primaryColor integer color ref
 */
@JvmName("colorizeToolbarOf")
fun colorizeToolbar(toolbar: Toolbar, @ColorInt primaryColor: Int) = toolbar.colorizeToolbar(primaryColor)

fun Toolbar.colorizeToolbar(@ColorInt primaryColor: Int) {
    // One filter instance is shared by every icon; SRC_ATOP paints the color over each icon's
    // opaque pixels and keeps its shape.
    val colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
    for (i in 0 until this.childCount) {
        val v: View = getChildAt(i)
        if (v is ImageButton) {
            val drawable = v.drawable
            drawable.colorFilter = colorFilter
        }
        if (v is ActionMenuView) {
            // Only one level inside the ActionMenuView is searched, and the item icons are among
            // its compound drawables.
            for (j in 0 until v.childCount) {
                val innerView: View = v.getChildAt(j)
                if (innerView is ActionMenuItemView) {
                    val drawables = innerView.compoundDrawables
                    for (k in drawables.indices) {
                        if (drawables[k] != null) {
                            // The filter is set later on the UI thread, and the drawable at index
                            // k is read again at that time, not the one checked here.
                            innerView.post {
                                innerView.compoundDrawables[k].colorFilter = colorFilter
                            }
                        }
                    }
                }
            }
        }
    }
}
