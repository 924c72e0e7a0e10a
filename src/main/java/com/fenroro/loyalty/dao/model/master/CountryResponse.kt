/*
 * Holds a Gson-parsed country list reply: entries keyed by id, name, nationality and currency,
 * plus the reply's metadata. Every field is nullable, since Gson leaves absent keys null.
 */
package com.fenroro.loyalty.dao.model.master

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class CountryResponse(
        @SerializedName("data")
        var data: List<Data>?,
        @SerializedName("metadata")
        var metadata: Metadata?
) {

    data class Data(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("nationality")
            var nationality: String?,
            @SerializedName("currency")
            var currency: String?
    )
}
