// A stand-in for the Places SDK's FindAutocompletePredictionsResponse, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompletePrediction

class FindAutocompletePredictionsResponse internal constructor(
    val autocompletePredictions: List<AutocompletePrediction>
)
