/*
 * Small view helpers: inflating a layout against a parent without attaching it, sizing an app bar
 * from screen height, turning app bar offsets into a pull-to-refresh flag, and moving a collapsing
 * toolbar below the status bar.
 */
package com.fenroro.loyalty.extension

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.fenroro.loyalty.utils.DimensionUtil

/**
 * The extension below compiles to a static method with the same JVM signature, so this one needs
 * its own JVM name.
 */
@JvmName("inflateViewIn")
fun inflateView(parent: ViewGroup, layoutIdRes: Int) = parent.inflateView(layoutIdRes)

fun ViewGroup.inflateView(layoutIdRes: Int): View {
    val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Passing false lets the parent supply layout params while the caller adds the view.
    return inflater.inflate(layoutIdRes, this, false)
}

fun ViewGroup.inflateView(inflater: LayoutInflater, layoutIdRes: Int): View {
    return inflater.inflate(layoutIdRes, this, false)
}

/** Sets the app bar height to the given fraction of the screen height. */
@Suppress("unused")
fun AppBarLayout.updateHeight(height : Float = 0.35f) {
    val layoutParams = layoutParams
    if (layoutParams is CoordinatorLayout.LayoutParams) {
        // The default 0.35 on a 2000 px screen gives 700 px; other parent types are left
        // unchanged.
        layoutParams.height = (resources.displayMetrics.heightPixels * height).toInt()
        this.layoutParams = layoutParams
    }
}

fun AppBarLayout.addOnOffsetListener(updateView: (toEnablePullToRefresh: Boolean) -> Unit) {
    var scrollRange = -1
    var isExpanded = true

    addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        if (scrollRange == -1) {
            scrollRange = appBarLayout.totalScrollRange
        }
        when {
            // True only when fully collapsed, e.g. offset -300 against a cached range of 300: it
            // reports false there each time, then true once when leaving collapse.
            scrollRange + verticalOffset == 0 -> {
                updateView(false)
                isExpanded = true
            }
            isExpanded -> {
                updateView(true)
                isExpanded = false
            }
        }
    })
}

@Suppress("unused")
fun Toolbar.setUpToolbarMarginTop() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val layoutParams = layoutParams
        if (layoutParams is CollapsingToolbarLayout.LayoutParams) {
            val topMargin = DimensionUtil.getStatusBarHeight(context)
            layoutParams.setMargins(0, topMargin, 0, 0)
            this.layoutParams = layoutParams
        }
        println("####layoutParams => $layoutParams")
    }
}
