/*
 * Models the JSON reply to a registration request, with keys mapped through Gson's SerializedName:
 * a message, a status code, and an Error object in which each field holds a list of messages for
 * one form field.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("error")
    @Expose
    var error: Error? = null

    /**
     * Stays 0 when the reply has no status_code key, because only a key that is present overwrites
     * the initializer.
     */
    @SerializedName("status_code")
    @Expose
    var statusCode: Int = 0


    inner class Error {

        @SerializedName("first_name")
        @Expose
        var firstName: List<String>? = null

        @SerializedName("last_name")
        @Expose
        var lastName: List<String>? = null

        @SerializedName("mobile")
        @Expose
        var mobile: List<String>? = null

        @SerializedName("password")
        @Expose
        var password: List<String>? = null

        @SerializedName("birth_date")
        @Expose
        var birthDate: List<String>? = null

        /**
         * Reading email gives an empty list rather than null when the value is missing, while the
         * other lists here can still read as null.
         */
        @SerializedName("email")
        @Expose
        var email: List<String>? = null
            get() = if (field == null) {
                emptyList()
            } else field

        @SerializedName("username")
        @Expose
        var username: List<String>? = null

        @SerializedName("gender")
        @Expose
        var gender: List<String>? = null

    }
}
