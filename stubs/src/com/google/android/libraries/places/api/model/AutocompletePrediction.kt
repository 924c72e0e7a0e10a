// A stand-in for the Places SDK's AutocompletePrediction, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

/** A place whose text matched a query, with the matched parts of that text. */
class AutocompletePrediction internal constructor(
    val placeId: String,
    val placeTypes: List<Place.Type>,
    private val fullText: String,
    private val matches: List<IntRange>
) {
    /** The place's name and address, with the matched parts in the given style. */
    fun getFullText(style: CharacterStyle?): SpannableString {
        val text = SpannableString(fullText)
        if (style != null) {
            matches.forEach {
                text.setSpan(CharacterStyle.wrap(style), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }
}
