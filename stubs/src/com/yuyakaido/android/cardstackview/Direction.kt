// A stand-in for the card-stack-view library's Direction, because no registry serves that library.
package com.yuyakaido.android.cardstackview

/** The way a card leaves the stack. */
enum class Direction { Left, Right }
