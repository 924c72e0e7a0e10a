// A stand-in for the Places SDK's FetchPlaceResponse, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.Place

class FetchPlaceResponse internal constructor(val place: Place)
