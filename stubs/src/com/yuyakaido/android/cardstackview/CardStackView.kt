// A stand-in for the card-stack-view library's CardStackView, because no registry serves that library.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView that shows its adapter's cards stacked through a CardStackLayoutManager. A
 * sideways drag moves the top card; released far enough, it leaves the stack.
 */
class CardStackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    init {
        // The stack moves its cards itself; item animations would fight those translations.
        itemAnimator = null
    }

    /** Swipes the top card away to the right. */
    fun swipe() {
        (layoutManager as? CardStackLayoutManager)?.swipe(Direction.Right)
    }

    private fun isSidewaysDrag(e: MotionEvent): Boolean {
        val dx = abs(e.x - downX)
        return dx > touchSlop && dx > abs(e.y - downY)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val manager = layoutManager as? CardStackLayoutManager ?: return super.onInterceptTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> return manager.cardStackState.status == CardStackState.Status.Idle && isSidewaysDrag(e)
        }
        return false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val manager = layoutManager as? CardStackLayoutManager ?: return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> if (manager.cardStackState.status.isDragging || isSidewaysDrag(e)) {
                parent?.requestDisallowInterceptTouchEvent(true)
                manager.drag(e.x - downX)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> manager.release()
        }
        return true
    }
}
