/*
 * Carries a single query string that Gson serializes under the key query.
 */
package com.fenroro.loyalty.dao.model.login

import com.google.gson.annotations.SerializedName

data class MemberVerificationRequest(
    @SerializedName("query")
    val query: String?
)
