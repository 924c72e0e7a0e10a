// A stand-in for the card-stack-view library's CardStackState, because no registry serves that library.
package com.yuyakaido.android.cardstackview

/** What the top card of a CardStackLayoutManager is doing now. */
class CardStackState {
    var status = Status.Idle
        internal set

    enum class Status {
        Idle, Dragging, Animating;

        val isDragging: Boolean get() = this == Dragging
    }
}
