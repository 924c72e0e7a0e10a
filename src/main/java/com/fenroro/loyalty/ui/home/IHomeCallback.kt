/*
 * Declares the calls a screen can make to its home host: switching the bottom menu destination,
 * setting the status bar style, attaching the drawer toggle to a toolbar and updating the venue
 * list.
 */
package com.fenroro.loyalty.ui.home

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.fenroro.loyalty.R
import com.fenroro.loyalty.dao.model.venue.VenueListResponse

interface IHomeCallback{

    fun navigateBottomMenu(@IdRes itemId: Int, bundle: Bundle = Bundle())

    fun setStatusFlag(dark:Boolean)

    fun setupDrawerToggle(toolbar: Toolbar, @StringRes titleResId: Int = R.string.empty_string)

    fun updateVenueList(list: List<VenueListResponse.Data>)

}
