/*
 * Gson wrapper that reads the JSON "data" object into enums.
 */
package com.fenroro.loyalty.dao.model.enums

import com.google.gson.annotations.SerializedName

data class EnumResponse(
    @SerializedName("data")
    var enums: Enums?
)
