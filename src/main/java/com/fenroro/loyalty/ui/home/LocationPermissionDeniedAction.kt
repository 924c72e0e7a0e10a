package com.fenroro.loyalty.ui.home

import com.google.android.material.snackbar.Snackbar
import com.fenroro.loyalty.R

/**
 * Offers to look up the current location again, which asks for the permission once more.
 */
class LocationPermissionDeniedAction(private val activity: ChangeLocationActivity) : (Snackbar) -> Unit {

    override fun invoke(bar: Snackbar) {
        bar.setAction(R.string.retry) { activity.getCurrentLocation() }
    }
}
