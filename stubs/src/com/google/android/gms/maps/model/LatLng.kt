// A stand-in for play-services-maps' LatLng (the type of Place.latLng), because no registry serves play-services-maps.
package com.google.android.gms.maps.model

/** A point on the earth, in degrees. */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
