/*
 * Holds a venue's details and metadata, and rewrites image paths using the metadata's cdn value.
 * Data.applyMetadata passes icon_image and then each gallery image through StringUtil.getUrl, and
 * it changes nothing when metadata or its cdn is null.
 */
package com.fenroro.loyalty.dao.model.venue

import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.utils.StringUtil

data class VenueDetailResponse(
    var data: Data?,
    var metadata: Metadata?
) {
    data class Data(
        var description: String?,
        var email: String?,
        var facebook_page_link: String?,
        var icon_image: String?,
        var id: Int?,
        var images: List<Image>?,
        var instagram_link: String?,
        var address: String?,
        var map_latitude: String?,
        var map_longitude: String?,
        var name: String?,
        var order: Int?,
        var phone_number: String?,
        var twitter_page_link: String?,
        var website: String?
    ) {
        data class Image(
            var image: String?
        ) {
            fun applyMetadata(metadata: Metadata?) {
                metadata?.cdn?.let {
                    image = StringUtil.getUrl(it, image)
                }
            }
        }

        /**
         * Because these are declared in the class body, distance and isPreferred are left out of
         * the data class's equals, hashCode, copy and toString. They start at 0.0 and false.
         */
        var distance = 0.0
        var isPreferred = false

        /**
         * Changes values in place, so calling it twice sends already-rewritten paths through
         * getUrl again.
         */
        fun applyMetadata(metadata: Metadata?) {
            metadata?.cdn?.let {
                icon_image = StringUtil.getUrl(it, icon_image)
            }
            images?.forEach {
                it?.applyMetadata(metadata)
            }
        }
    }
}
