package com.fenroro.loyalty.utils

import android.content.Context
import android.util.TypedValue

/**
 * Conversions between dp and pixels, and system bar sizes.
 */
object DimensionUtil {

    fun dpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Same conversion through TypedValue, as used for styled attribute defaults.
     */
    fun dpToPx2(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * 0 when the system does not declare a status bar height.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
