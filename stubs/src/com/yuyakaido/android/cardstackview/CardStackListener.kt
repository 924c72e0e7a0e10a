// A stand-in for the card-stack-view library's CardStackListener, because no registry serves that library.
package com.yuyakaido.android.cardstackview

import android.view.View

/** Told by CardStackLayoutManager what happens to the top card. */
interface CardStackListener {
    /** The user drags the top card; ratio reaches 1 where a release would swipe it away. */
    fun onCardDragging(direction: Direction, ratio: Float)

    /** The top card left the stack; topPosition already names the next card. */
    fun onCardSwiped(direction: Direction)

    fun onCardRewound()

    /** A drag ended short of a swipe and the card went back. */
    fun onCardCanceled()

    /** A card became the top card. */
    fun onCardAppeared(view: View, position: Int)

    /** The top card is leaving the stack. */
    fun onCardDisappeared(view: View?, position: Int)
}
