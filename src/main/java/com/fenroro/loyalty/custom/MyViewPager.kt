/*
 * ViewPager whose touch handling can be switched off: while swipeable is false, both touch hooks
 * return false, so user drags are neither intercepted nor turned into paging. Instances inflated
 * from XML default to swipeable; instances built in code default to not swipeable.
 */
package com.fenroro.loyalty.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.fenroro.loyalty.R

class MyViewPager : ViewPager {

    var swipeable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyViewPager)
        try {
            swipeable = typedArray.getBoolean(R.styleable.MyViewPager_swipeable, true)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent) = this.swipeable && super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent) = this.swipeable && super.onTouchEvent(event)

}
