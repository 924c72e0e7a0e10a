/*
 * Gson model of four JSON categories, each a map from string key to integer value; any category
 * may be null.
 */
package com.fenroro.loyalty.dao.model.enums

import com.google.gson.annotations.SerializedName

data class Enums(
    @SerializedName("genders")
    var genders: Map<String, Int>?,
    @SerializedName("profile_status")
    var profileStatus: Map<String, Int>?,
    @SerializedName("salutations")
    var salutations: Map<String, Int>?,
    @SerializedName("marital_status")
    var maritalStatus: Map<String, Int>?
)
