package com.fenroro.loyalty.ui.home

import com.google.android.material.snackbar.Snackbar
import com.fenroro.loyalty.R
import com.fenroro.loyalty.extension.gotoApplicationSetting

/**
 * After a "don't ask again" denial the permission can only be granted in the app's settings.
 */
class PermissionDeniedAction(private val activity: ChangeLocationActivity) : (Snackbar) -> Unit {

    override fun invoke(bar: Snackbar) {
        bar.setAction(R.string.settings) { activity.gotoApplicationSetting() }
    }
}
