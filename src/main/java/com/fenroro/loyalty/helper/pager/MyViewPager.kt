/*
 * A ViewPager whose finger paging can be turned off through the swipeable flag, which can be set
 * from code or from the swipeable XML attribute.
 */
package com.fenroro.loyalty.helper.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.R

class MyViewPager : ViewPager {
    /**
     * It starts false for pagers built in code; the XML constructor defaults it to true when the
     * attribute is missing.
     */
    var swipeable = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.MyViewPager).apply {
            try {
                swipeable = getBoolean(R.styleable.MyViewPager_swipeable, true)
            } finally {
                // Calling recycle in finally returns the typed array even if reading fails.
                recycle()
            }
        }
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // doesn't allow to intercept the event if swipeable is false
        return try {
            swipeable && super.onInterceptTouchEvent(event)
        } catch (e: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // don't allow viewPager's scroll if swipeable is false
        return swipeable && super.onTouchEvent(event)
    }
}
