/*
 * Fetches a tapped place prediction and turns it into the user's location. The click builds a
 * FetchPlaceRequest from the prediction's place id and ChangeLocationActivity.PLACE_FIELDS.
 * Success with coordinates writes the latitude, longitude and address to shared preferences before
 * notifying the activity. A missing latLng or a failed task goes to onLocationFailed.
 */
package com.fenroro.loyalty.ui.home

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.helper.recyclerview.OnRecyclerViewClickListener

/**
 * A tapped search result is fetched for its position, saved as the user's location and returned
 * to the caller through ChangeLocationActivity.onLocationFound.
 */
class RecyclerViewClickListener(private val activity: ChangeLocationActivity) :
    OnRecyclerViewClickListener<AutocompletePrediction> {

    override fun onItemViewClick(obj: AutocompletePrediction, holder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Only the fields listed in PLACE_FIELDS are returned, so latLng is null unless they ask
        // for it.
        val request = FetchPlaceRequest.newInstance(obj.placeId, ChangeLocationActivity.PLACE_FIELDS)
        // When the activity has no places client, nothing is requested and neither callback runs.
        activity.mPlacesClient?.fetchPlace(request)
            ?.addOnSuccessListener { response ->
                val latLng = response.place.latLng
                if (latLng == null) {
                    activity.onLocationFailed("place not found")
                    return@addOnSuccessListener
                }
                // The place name is preferred. Otherwise the prediction's full text without
                // styling is used.
                val address = response.place.name ?: obj.getFullText(null).toString()
                val sharedPref = activity.dataManager.sharedPreferenceManager
                // The coordinates are stored as Float.
                sharedPref.latitude = latLng.latitude.toFloat()
                sharedPref.longitude = latLng.longitude.toFloat()
                sharedPref.locationAddress = address
                activity.onLocationFound(MyLocation(latLng.latitude, latLng.longitude, address))
            }
            ?.addOnFailureListener { activity.onLocationFailed(it.message ?: "place not found") }
    }
}
