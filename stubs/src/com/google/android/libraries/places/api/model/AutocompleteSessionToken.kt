// A stand-in for the Places SDK's AutocompleteSessionToken, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.model

import java.util.UUID

/** Groups the requests of one search. */
class AutocompleteSessionToken private constructor(private val value: String) {

    override fun toString() = value

    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken(UUID.randomUUID().toString())
    }
}
