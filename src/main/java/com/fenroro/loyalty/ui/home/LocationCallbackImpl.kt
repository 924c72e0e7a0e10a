/*
 * Geocodes a location fix on a worker thread and stores the result in shared preferences. It then
 * reports either success or failure to ChangeLocationActivity. The GeocodeThread sends its answer
 * as a Message whose what is RESULT_OK or RESULT_CANCELED, and the Handler callback turns that
 * answer into onLocationFound or onLocationFailed. Location updates are stopped as soon as the
 * thread has started.
 */
package com.fenroro.loyalty.ui.home

import android.app.Activity
import android.location.Location
import android.os.Handler

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.fenroro.loyalty.R
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.location.GeocodeThread

/**
 * Turns the first location fix into an address (as LocationHelper does), saves it and hands it to
 * the activity; updates stop after one fix.
 */
class LocationCallbackImpl(private val activity: ChangeLocationActivity) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        // Handler(Callback) binds to the looper of the thread that calls onLocationResult. The
        // callback below therefore runs there, not on the geocode thread.
        val geocodeThread = GeocodeThread(activity, locationResult.lastLocation, Handler(Handler.Callback { message ->
            val bundle = message.data
            when (message.what) {
                Activity.RESULT_OK -> {
                    val location = bundle.getParcelable<Location>(GeocodeThread.LOCATION_DATA_EXTRA)
                    if (location != null) {
                        // When there is no address, the location is still saved, with the fallback
                        // string as its address.
                        val address = bundle.getString(GeocodeThread.LOCATION_ADDRESS)
                            ?: activity.getString(R.string.address_not_found)
                        val sharedPref = activity.dataManager.sharedPreferenceManager
                        // The coordinates are stored as Float, so they lose some Double precision.
                        sharedPref.latitude = location.latitude.toFloat()
                        sharedPref.longitude = location.longitude.toFloat()
                        sharedPref.locationAddress = address
                        activity.onLocationFound(MyLocation(location.latitude, location.longitude, address))
                    } else {
                        activity.onLocationFailed("Current location not found")
                    }
                }
                Activity.RESULT_CANCELED -> activity.onLocationFailed(
                    bundle.getString(GeocodeThread.LOCATION_ERROR_MESSAGE) ?: "Current location not found"
                )
            }
            // Returning false lets the Handler's own handleMessage run as well.
            false
        }))
        Thread(geocodeThread).start()
        // Updates stop without waiting for the geocode result, so later fixes are never geocoded.
        activity.stopLocationUpdates()
    }
}
