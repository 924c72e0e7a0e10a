// A stand-in for the Places SDK's AutocompleteSessionToken, because no registry serves the Places SDK.
package com.google.android.libraries.places.api.model

/** Groups the requests of one search. */
class AutocompleteSessionToken private constructor() {

    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken()
    }
}
