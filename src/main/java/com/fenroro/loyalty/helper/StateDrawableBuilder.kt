package com.fenroro.loyalty.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable from one drawable per state. States are matched in the order they
 * are added, so pressed, selected and disabled go first and the normal drawable last.
 */
class StateDrawableBuilder {

    private var normalDrawable: Drawable? = null
    private var disabledDrawable: Drawable? = null
    private var selectedDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null

    fun setNormalDrawable(drawable: Drawable?): StateDrawableBuilder = apply { normalDrawable = drawable }

    fun setDisabledDrawable(drawable: Drawable?): StateDrawableBuilder = apply { disabledDrawable = drawable }

    fun setSelectedDrawable(drawable: Drawable?): StateDrawableBuilder = apply { selectedDrawable = drawable }

    fun setPressedDrawable(drawable: Drawable?): StateDrawableBuilder = apply { pressedDrawable = drawable }

    fun build(): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        pressedDrawable?.let { stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), it) }
        selectedDrawable?.let { stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), it) }
        disabledDrawable?.let { stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), it) }
        // The empty state set matches every state, so it has to be added last.
        normalDrawable?.let { stateListDrawable.addState(intArrayOf(), it) }
        return stateListDrawable
    }
}
