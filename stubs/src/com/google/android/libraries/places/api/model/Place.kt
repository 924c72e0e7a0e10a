// A stand-in for the Places SDK's Place, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

/** A place; fields not asked for in a fetch are null. */
class Place internal constructor(
    val id: String?,
    val name: String?,
    val latLng: LatLng?
) {
    enum class Field { ID, NAME, LAT_LNG }

    enum class Type {
        ADDRESS, AIRPORT, ESTABLISHMENT, LOCALITY, MOSQUE, NEIGHBORHOOD, POINT_OF_INTEREST, POLITICAL,
        ROUTE, SHOPPING_MALL, TOURIST_ATTRACTION
    }
}
