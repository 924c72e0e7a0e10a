package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName

/**
 * id is the member's, needed only when no reset link is used.
 */
class UpdatePasswordRequest {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("confirm_password")
    var confirmPassword: String? = null
}
