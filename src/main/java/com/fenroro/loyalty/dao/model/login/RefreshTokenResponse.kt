/*
 * Receives a refreshed token and a status code, both null until Gson fills them.
 */
package com.fenroro.loyalty.dao.model.login

import com.google.gson.annotations.SerializedName

class RefreshTokenResponse {
    @SerializedName("new_token")
    var newToken: String? = null

    @SerializedName("status_code")
    var statusCode: Int? = null
}
