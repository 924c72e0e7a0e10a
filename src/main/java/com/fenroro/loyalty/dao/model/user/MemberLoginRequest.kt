/*
 * Gson-mapped email and password pair for the member login request body.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName

data class MemberLoginRequest(
    @SerializedName("email")
    var email: String?,
    @SerializedName("password")
    var password: String?
)
