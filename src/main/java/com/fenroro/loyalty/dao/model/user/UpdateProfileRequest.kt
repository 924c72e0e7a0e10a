/*
 * Body of the profile update call; Gson writes each property under its snake_case SerializedName
 * key.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName

/**
 * The member's editable details; null fields are left out of the JSON and stay unchanged.
 */
class UpdateProfileRequest {
    /**
     * Salutation, gender, marital status, nationality and country travel as numeric ids, not text.
     */
    @SerializedName("salutation_id") var salutationId: Int? = null
    @SerializedName("first_name") var firstName: String? = null
    @SerializedName("last_name") var lastName: String? = null
    @SerializedName("mobile") var mobile: String? = null
    @SerializedName("address") var address: String? = null
    @SerializedName("gender") var gender: Int? = null
    /**
     * Date of birth is sent as a plain string, in whatever form the caller sets.
     */
    @SerializedName("date_of_birth") var dateOfBirth: String? = null
    @SerializedName("job_title") var jobTitle: String? = null
    @SerializedName("marital_status") var maritalStatus: Int? = null
    @SerializedName("nationality") var nationality: Int? = null
    @SerializedName("country_id") var countryId: Int? = null
    @SerializedName("preferred_venue_id") var preferredVenueId: Int? = null
}
