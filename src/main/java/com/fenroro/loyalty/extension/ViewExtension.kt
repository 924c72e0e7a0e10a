/*
 * Helpers for Material navigation widgets and sizes. They turn off shifting on each bottom
 * navigation item, color tab text and the selected-tab indicator, read the theme's action bar
 * height, and convert between dp and px with the resources' display metrics.
 */
package com.fenroro.loyalty.extension

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.fenroro.loyalty.R

fun BottomNavigationView.disableShiftMode() {
    // Expects the first child to be the BottomNavigationMenuView. Any other child makes this cast
    // throw, and that is outside the try.
    val menuView = getChildAt(0) as BottomNavigationMenuView
    try {
        for (i in 0 until menuView.childCount) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView
            item.setShifting(false)
            // set once again checked value, so view will be updated
            item.setChecked(item.itemData!!.isChecked)
        }
    } catch (e: NoSuchFieldException) {
        Log.e("ShiftMode", "Unable to get shift mode field", e)
    } catch (e: IllegalStateException) {
        Log.e("ShiftMode", "Unable to change value of shift mode", e)
    }

}

/**
 * Selected tabs get primaryColor text and the others get md_grey_500. The indicator color is also
 * set to primaryColor.
 */
fun TabLayout.setColorStateList(primaryColor: Int) {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(-android.R.attr.state_selected)
    )
    val colors = intArrayOf(
        primaryColor,
        ContextCompat.getColor(context, R.color.md_grey_500)
    )
    tabTextColors = ColorStateList(states, colors)
    setSelectedTabIndicatorColor(primaryColor)

    val tabStrip = tabSelectedIndicator
    if (tabStrip != null) {
        // mutate() gives this drawable its own state, so the color and corner changes below do not
        // carry over to other users of the same drawable.
        tabStrip.mutate()
        // The cast throws if the indicator is not a GradientDrawable.
        val gradientDrawable = tabStrip as GradientDrawable
        // GradientDrawable takes a ColorStateList only from API 21, so older devices get the color
        // as a SRC_ATOP filter instead.
        if(Build.VERSION.SDK_INT >= 21){
            gradientDrawable.color = ColorStateList.valueOf(primaryColor)
        }else{
            gradientDrawable.colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
        }
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. So only the top two corners are rounded, by 10 px each.
        val mRadius = floatArrayOf(10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f)
        gradientDrawable.cornerRadii = mRadius
    }
}

/**
 * Resolves android.R.attr.actionBarSize from this context's theme and converts that dimension to
 * whole pixels with the current display metrics.
 */
fun Context.getActionBarSize(): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
    return TypedValue.complexToDimensionPixelSize(typedValue.data, this.resources.displayMetrics)
}

/**
 * With COMPLEX_UNIT_DIP, applyDimension multiplies by density, so 16f on a density-2.0 screen
 * gives 32f.
 */
fun Float.dp2px(resource: Resources): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this, resource.displayMetrics
    )
}

/**
 * Inverse of dp2px: 32f px at density 2.0 gives 16f dp.
 */
fun Float.px2dp(resource: Resources): Float {
    return this / resource.displayMetrics.density
}
