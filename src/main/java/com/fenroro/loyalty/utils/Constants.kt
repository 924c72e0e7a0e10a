package com.fenroro.loyalty.utils

object Constants {

    private const val STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap"

    /**
     * A static map image centred on the point, with a marker on it; null without coordinates.
     */
    fun getStaticMapUrl(latitude: String?, longitude: String?, apiKey: String): String? {
        if (latitude.isNullOrEmpty() || longitude.isNullOrEmpty()) return null
        return "$STATIC_MAP_URL?center=$latitude,$longitude&zoom=15&size=640x320&scale=2" +
                "&markers=color:red%7C$latitude,$longitude&key=$apiKey"
    }
}
