// A stand-in for the Places SDK's FindAutocompletePredictionsRequest, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompleteSessionToken

/** What to search for: the typed query, and the country (ISO code) to keep to, if any. */
class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val country: String?
) {
    class Builder internal constructor() {
        private var query: String? = null
        private var country: String? = null

        fun setQuery(query: String?) = apply { this.query = query }
        fun setCountry(country: String?) = apply { this.country = country }
        fun setSessionToken(@Suppress("UNUSED_PARAMETER") token: AutocompleteSessionToken?) = this
        fun build() = FindAutocompletePredictionsRequest(query, country)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
