/*
 * Raises the owning window's brightness to full while the lifecycle is resumed, and restores the
 * value it recorded at construction on pause. It holds the activity only through a WeakReference,
 * so if the activity has been collected every adjustment quietly does nothing.
 */
package com.fenroro.loyalty.ui.qr

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import java.lang.ref.WeakReference

class ScreenBrightnessLifecycleObserver(private val activity: WeakReference<Activity>) :
    LifecycleObserver {

    /**
     * Used only if the activity is already gone at construction; otherwise it is overwritten with
     * the window's value, usually BRIGHTNESS_OVERRIDE_NONE (-1), so restoring it hands control
     * back to the system setting.
     */
    private var defaultScreenBrightness: Float = 0.5f

    init {
        // remember the current screen brightness
        activity.get()?.let {
            val layout = it.window.attributes
            defaultScreenBrightness = layout.screenBrightness
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun lightUp() {
        // change screen brightness to full brightness
        adjustScreenBrightness(1f)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun lightDown() {
        // change screen brightness back to the default brightness
        adjustScreenBrightness(defaultScreenBrightness)
    }

    private fun adjustScreenBrightness(screenBrightness: Float) {
        activity.get()?.let {
            val layout = it.window.attributes
            layout.screenBrightness = screenBrightness
            // The attributes must be reassigned to the window for the new brightness to take
            // effect.
            it.window.attributes = layout
        }

    }
}
