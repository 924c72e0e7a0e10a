/*
 * Holds the member enrollment fields, which Gson serializes under snake_case keys such as
 * program_id and first_name.
 */
package com.fenroro.loyalty.dao.model.login

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var, and Gson by default leaves out the key of any field that is null.
 */
data class MemberEnrollmentRequest(
    @SerializedName("program_id")
    var programId: String?,
    @SerializedName("salutation_id")
    var salutationId: String?,
    @SerializedName("first_name")
    var firstName: String?,
    @SerializedName("last_name")
    var lastName: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("job_title")
    var jobTitle: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("nationality")
    var nationality: String?
)
