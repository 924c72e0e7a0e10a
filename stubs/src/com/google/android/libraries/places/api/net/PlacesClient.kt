// A stand-in for the Places SDK's PlacesClient, because no registry serves the Places SDK and its service needs Google's servers: it answers from the places listed in the places.json resource.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import org.json.JSONArray

class PlacesClient internal constructor() {

    private class Entry(val country: String, val address: String, val types: List<Place.Type>, val place: Place)

    private val entries: List<Entry> by lazy {
        val stream = checkNotNull(PlacesClient::class.java.classLoader?.getResourceAsStream(PLACES_FILE)) {
            "$PLACES_FILE is not on the class path"
        }
        val array = JSONArray(stream.bufferedReader().use { it.readText() })
        (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            val types = item.getJSONArray("types")
            Entry(
                item.getString("country"),
                item.getString("address"),
                (0 until types.length()).map { Place.Type.valueOf(types.getString(it)) },
                Place(item.getString("id"), item.getString("name"), LatLng(item.getDouble("lat"), item.getDouble("lng")))
            )
        }
    }

    /**
     * Predicts the places whose name and address hold, for every word of the query, a word that
     * starts with it, keeping to the request's country when one is set.
     */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val words = WORD.findAll(request.query.orEmpty().lowercase()).map { it.value }.toList()
        val predictions = if (words.isEmpty()) emptyList() else entries
            .filter { request.country == null || it.country.equals(request.country, ignoreCase = true) }
            .mapNotNull { entry ->
                val text = "${entry.place.name}, ${entry.address}"
                matchWords(words, text)?.let {
                    AutocompletePrediction(entry.place.id!!, entry.types, text, it)
                }
            }
            .take(MAX_PREDICTIONS)
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    /** The place with the request's id, holding only the fields asked for. */
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = entries.firstOrNull { it.place.id == request.placeId }?.place
            ?: return Tasks.forException(ApiException(Status(NOT_FOUND, "No place with id ${request.placeId}")))
        val fields = request.placeFields
        return Tasks.forResult(FetchPlaceResponse(Place(
            place.id.takeIf { Place.Field.ID in fields },
            place.name.takeIf { Place.Field.NAME in fields },
            place.latLng.takeIf { Place.Field.LAT_LNG in fields }
        )))
    }

    /** The range in text matched by each query word, or null when one of them matches nothing. */
    private fun matchWords(words: List<String>, text: String): List<IntRange>? {
        val lower = text.lowercase()
        val starts = WORD.findAll(lower).map { it.range.first }.toList()
        return words.map { word ->
            val start = starts.firstOrNull { lower.startsWith(word, it) } ?: return null
            start until start + word.length
        }
    }

    private companion object {
        const val PLACES_FILE = "places.json"
        const val MAX_PREDICTIONS = 5
        const val NOT_FOUND = 9013
        val WORD = Regex("[\\p{L}\\p{N}]+")
    }
}
