// A stand-in for the card-stack-view library's CardStackLayoutManager, because no registry serves that library.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Lays out the cards from topPosition on, one over another with the top card in front and the
 * next ones peeking out below it, and moves the top card when it is dragged or swiped.
 */
class CardStackLayoutManager(
    context: Context,
    private val listener: CardStackListener
) : RecyclerView.LayoutManager() {

    val cardStackState = CardStackState()

    /** The adapter position of the card on top of the stack. */
    var topPosition = 0
        private set

    private val stackOffset = 12 * context.resources.displayMetrics.density
    private var appearedPosition = RecyclerView.NO_POSITION
    private var dragX = 0f

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        removeAllViews()
        topPosition = 0
        appearedPosition = RecyclerView.NO_POSITION
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        topPosition = topPosition.coerceAtMost(state.itemCount)
        val last = minOf(topPosition + VISIBLE_COUNT, state.itemCount) - 1
        // Added from the back, so the top card is drawn last, in front of the others.
        for (position in last downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val left = paddingLeft + params.leftMargin
            val top = paddingTop + params.topMargin
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view))
            val depth = position - topPosition
            if (depth > 0 || cardStackState.status == CardStackState.Status.Idle) {
                val scale = 1f - depth * SCALE_STEP
                view.translationX = 0f
                view.rotation = 0f
                view.translationY = depth * stackOffset
                view.scaleX = scale
                view.scaleY = scale
            }
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        if (topPosition < state.itemCount && appearedPosition != topPosition) {
            val view = findViewByPosition(topPosition) ?: return
            appearedPosition = topPosition
            listener.onCardAppeared(view, topPosition)
        }
    }

    /** Moves the top card sideways by dx while the user drags it. */
    internal fun drag(dx: Float) {
        val view = findViewByPosition(topPosition) ?: return
        if (cardStackState.status == CardStackState.Status.Animating) return
        cardStackState.status = CardStackState.Status.Dragging
        dragX = dx
        view.translationX = dx
        view.rotation = MAX_ROTATION * dx / maxOf(width, 1)
        listener.onCardDragging(if (dx < 0) Direction.Left else Direction.Right, dragRatio())
    }

    private fun dragRatio(): Float = (abs(dragX) / (maxOf(width, 1) * SWIPE_THRESHOLD)).coerceAtMost(1f)

    /** Ends a drag: swipes the card away when dragged far enough, else puts it back. */
    internal fun release() {
        if (!cardStackState.status.isDragging) return
        if (dragRatio() >= 1f) {
            swipe(if (dragX < 0) Direction.Left else Direction.Right)
            return
        }
        val view = findViewByPosition(topPosition)
        if (view == null) {
            cardStackState.status = CardStackState.Status.Idle
            return
        }
        cardStackState.status = CardStackState.Status.Animating
        view.animate().translationX(0f).rotation(0f).setDuration(DURATION).withEndAction {
            cardStackState.status = CardStackState.Status.Idle
            listener.onCardCanceled()
        }
    }

    /** Animates the top card out of the stack in the direction, then brings the next one on top. */
    internal fun swipe(direction: Direction) {
        if (cardStackState.status == CardStackState.Status.Animating) return
        val view = findViewByPosition(topPosition) ?: return
        cardStackState.status = CardStackState.Status.Animating
        val animator = view.animate().setDuration(DURATION)
        when (direction) {
            Direction.Left -> animator.translationX(-width * OUT_FACTOR).rotation(-MAX_ROTATION)
            Direction.Right -> animator.translationX(width * OUT_FACTOR).rotation(MAX_ROTATION)
        }
        animator.withEndAction {
            val position = topPosition
            listener.onCardDisappeared(view, position)
            topPosition = position + 1
            cardStackState.status = CardStackState.Status.Idle
            listener.onCardSwiped(direction)
            requestLayout()
        }
    }

    private companion object {
        const val VISIBLE_COUNT = 3
        const val SCALE_STEP = 0.04f
        const val SWIPE_THRESHOLD = 0.3f
        const val MAX_ROTATION = 20f
        const val OUT_FACTOR = 1.5f
        const val DURATION = 250L
    }
}
