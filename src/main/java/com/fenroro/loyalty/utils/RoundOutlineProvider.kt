/*
 * Gives a view a rounded-rectangle outline for shadows and clipping, with a corner radius
 * defaulting to 12.
 */
package com.fenroro.loyalty.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private val radius: Float = CORNER_RADIUS): ViewOutlineProvider() {

    override fun getOutline(view: View?, outline: Outline?) {
        if (view == null) return
        // The right edge extends past the view's width by the radius, so only the left corners
        // show as rounded.
        outline?.setRoundRect(0, 0, (view.width + radius).toInt(), view.height, radius)
    }

    companion object {
        const val CORNER_RADIUS = 12f
    }
}
