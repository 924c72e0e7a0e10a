/*
 * A main-looper Handler drives the paging. startAutoScroll posts scrollToNext after the interval,
 * and each run moves one page and reposts itself while isAutoScroll is true. stopAutoScroll and
 * detaching end that chain by clearing the flag and any pending posts. The init block puts
 * DurationScroller in place of ViewPager's own scroller through reflection, and that is what lets
 * setScrollDurationFactor reach the page animation.
 */
package com.fenroro.loyalty.custom.autoscrollpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that moves to the next page every interval once started, and from the last page
 * back to the first. Page changes animate scrollDurationFactor times slower than a normal swipe.
 */
class AutoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var interval = DEFAULT_INTERVAL
    private var isAutoScroll = false
    private val scroller = DurationScroller(context)
    private val autoScrollHandler = Handler(Looper.getMainLooper())
    private val scrollToNext = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            // With 3 pages at item 2, (2 + 1) % 3 gives 0, wrapping to the first page; with fewer
            // than two pages nothing moves, but the loop keeps rescheduling.
            if (count > 1) setCurrentItem((currentItem + 1) % count, true)
            if (isAutoScroll) autoScrollHandler.postDelayed(this, interval)
        }
    }

    init {
        // ViewPager animates page changes with its private scroller; this one stretches the time.
        try {
            ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setInterval(interval: Long) {
        // Takes effect from the next post; a delay already queued keeps its old length.
        this.interval = interval
    }

    fun setScrollDurationFactor(scrollFactor: Double) {
        scroller.factor = scrollFactor
    }

    fun startAutoScroll() {
        isAutoScroll = true
        // Clearing first keeps repeated starts from queuing two chains that would page twice per
        // interval.
        autoScrollHandler.removeCallbacks(scrollToNext)
        autoScrollHandler.postDelayed(scrollToNext, interval)
    }

    fun stopAutoScroll() {
        isAutoScroll = false
        autoScrollHandler.removeCallbacks(scrollToNext)
    }

    override fun onDetachedFromWindow() {
        stopAutoScroll()
        super.onDetachedFromWindow()
    }

    private class DurationScroller(context: Context, interpolator: Interpolator? = null) : Scroller(context, interpolator) {
        var factor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // A factor of 2.0 turns a 600 ms scroll into 1200 ms; toInt drops any fraction.
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
        }
    }

    companion object {
        const val DEFAULT_INTERVAL = 1500L
    }
}
