/*
 * Callbacks through which a location lookup reports a found or updated location, a failure
 * message, or a permission denial.
 */
package com.fenroro.loyalty.helper.location

import com.fenroro.loyalty.helper.MyLocation

interface ILocationListener {
    fun onLocationFound(location: MyLocation)
    fun onLocationFailed(message: String)
    fun onLocationPermissionDenied(message: String, provideRationale: Boolean)
    fun onLocationUpdate(location: MyLocation)
}
