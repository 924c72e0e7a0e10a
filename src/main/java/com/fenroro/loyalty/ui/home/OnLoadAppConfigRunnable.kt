package com.fenroro.loyalty.ui.home

import androidx.appcompat.widget.Toolbar

import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.colorizeToolbar

/**
 * Applies the app config's primary colour to the location screen's toolbar.
 */
class OnLoadAppConfigRunnable(private val activity: ChangeLocationActivity, private val primaryColorInt: Int) : Runnable {

    override fun run() {
        activity.findViewById<Toolbar>(R.id.toolbar).colorizeToolbar(primaryColorInt)
    }
}
