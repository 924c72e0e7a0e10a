/*
 * Auto-advances a card stack by swiping the top card four seconds after a card appears or a drag
 * is canceled. Only one delayed swipe is pending at a time, and none is posted for one card or
 * fewer, or when isRunning reports false. Any drag removes the pending swipe. When a swipe lands
 * on the last adapter item, or the adapter holds exactly one item, backupSpots are appended to
 * spots through a DiffUtil update. manager must be assigned before any callback fires.
 */
package com.fenroro.loyalty.ui.home.fragment

import android.os.Handler
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.DiffUtil

import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.Direction

class StackCardListener(
    private val stackView: CardStackView,
    private val adapter: CardStackAdapter,
    private val cardCount: Int,
    private val isRunning: () -> Boolean
) : CardStackListener, Runnable {

    /**
     * Read in run, onCardSwiped and the log calls; touching it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var manager: CardStackLayoutManager

    private val handler = Handler()

    fun start() {
        // Keeps appear and cancel events from queueing several swipes for the same card.
        if (handler.hasCallbacks(this)) return
        if (cardCount <= 1) return
        if (!isRunning.invoke()) return

        handler.postDelayed(this, 4_000)
    }

    override fun run() {
        val status = manager.cardStackState.status
        // Skips the automatic swipe while the user holds the card, so the two gestures do not
        // collide.
        if (!status.isDragging) {
            stackView.swipe()
        }
    }

    override fun onCardDragging(direction: Direction, ratio: Float) {
        cancel()
    }

    fun cancel() {
        handler.removeCallbacks(this)
    }

    override fun onCardSwiped(direction: Direction) {
        Log.d(
            "CardStackView",
            "####onCardSwiped: p = ${manager.topPosition}, d = $direction"
        )
        val size = adapter.itemCount

        when (size) {
            1 -> { paginate() }
            else -> {
                // With 5 items, paging starts only when topPosition reaches 4.
                if (manager.topPosition == size - 1) { paginate() }
            }
        }
    }


    override fun onCardAppeared(view: View, position: Int) {
        Log.d("CardStackView", "####onCardAppeared: $position")
        start()
    }

    override fun onCardDisappeared(view: View?, position: Int) {
        Log.d("CardStackView", "####onCardDisappeared: $position")
    }

    override fun onCardRewound() {
        Log.d("CardStackView", "####onCardRewound: ${manager.topPosition}")
    }

    override fun onCardCanceled() {
        Log.d("CardStackView", "####onCardCanceled: ${manager.topPosition}")
        start()
    }

    private fun paginate() {
        val old = adapter.spots
        val new = old + adapter.backupSpots
        val callback = SpotDiffCallback(old, new)
        // The diff is computed against the old list before spots is replaced, so only the appended
        // items are reported as inserts.
        val result = DiffUtil.calculateDiff(callback)
        adapter.spots = new
        result.dispatchUpdatesTo(adapter)
    }
}
