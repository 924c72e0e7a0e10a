/*
 * Holds a member's profile as Gson reads it from JSON, along with nested lookup enums and a
 * preferred venue. mapping is the entry point that persists it. It first rewrites the profile
 * picture and the venue icon against the metadata CDN. It then saves the member and each gender,
 * salutation and marital status entry through UserDao. Every constructor field is nullable, so any
 * JSON key that is missing leaves a null.
 */
package com.fenroro.loyalty.dao.model.user

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.db.UserDao
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.enums.Enums
import com.fenroro.loyalty.utils.StringUtil
import kotlinx.android.parcel.Parcelize

class MemberDetail(
    @SerializedName("id") var id: Int?,
    @SerializedName("salutation_id") var salutationId: Int?,
    @SerializedName("first_name") var firstName: String?,
    @SerializedName("last_name") var lastName: String?,
    @SerializedName("qr") var qr: String?,
    @SerializedName("email") var email: String?,
    @SerializedName("mobile") var mobile: String?,
    @SerializedName("address") var address: String?,
    @SerializedName("gender") var gender: Int?,
    @SerializedName("date_of_birth") var dateOfBirth: String?,
    @SerializedName("job_title") var jobTitle: String?,
    @SerializedName("marital_status") var maritalStatus: Int?,
    @SerializedName("nationality") var nationality: Int?,
    @SerializedName("country_id") var countryId: Int?,
    @SerializedName("profile_picture") var profilePicture: String?,
    @SerializedName("profile_status") var profileStatus: String?,
    @SerializedName("username") var username: String?,
    @SerializedName("preferred_communication_method") var preferredCommunicationMethod: String?,
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("updated_at") var updatedAt: String?,
    @SerializedName("membership_level_id") var membershipLevelId: Int?,
    @SerializedName("membership_category_id") var membershipCategoryId: Int?,
    @SerializedName("social_id") var socialId: String?,
    @SerializedName("source") var source: String?,
    @SerializedName("preferred_venue_id") var preferredVenueId: Int?,
    @SerializedName("gender_text") var genderText: String?,
    @SerializedName("marital_status_text") var maritalStatusText: String?,
    @SerializedName("country_text") var countryText: String?,
    @SerializedName("profile_status_text") var profileStatusText: String?,
    @SerializedName("salutation_text") var salutationText: String?,
    @SerializedName("nationality_text") var nationalityText: String?
) {

    // Lookup tables sent with the member. mapping stores their entries, and when this is null none
    // of them are saved.
    @SerializedName("enums")
    var enums: Enums? = null

    @SerializedName("preffered_venue")
    var preferredVenue: PreferredVenue? = null

    // Nulls become empty strings and trim removes the extra space. First name "Ana" with no last
    // name gives "Ana", and both null gives an empty string.
    val fullName: String
        get() = String.format("%s %s", firstName ?: "", lastName ?: "").trim()

    @Parcelize
    data class PreferredVenue(var id: Int?, var name: String?, var icon_image: String?) : Parcelable {

        fun applyMetadata(metadata: Metadata?) {
            // Runs only when both metadata and its CDN are non-null; otherwise icon_image is left
            // unchanged.
            metadata?.cdn?.let { icon_image = StringUtil.getUrl(it, icon_image) }
        }
    }

    companion object {


        fun mapping(memberDetail: MemberDetail, metadata: Metadata?, userDao: UserDao) {

            // Runs before saving so the stored member carries the CDN-resolved picture URL. Each
            // call resolves the current value again, so it is done only once here.
            memberDetail.applyMetadata(metadata)
            memberDetail.preferredVenue?.applyMetadata(metadata)

            //save or update every member properties
            //insert member
            userDao.saveMemberDetail(memberDetail)

            //insert gender
            memberDetail.enums?.genders?.toList()?.map { (k, v) ->
                Gender(v, k)
            }?.forEach {
                // Each entry is built with the map value as the first argument and its key as the
                // second; salutations and marital statuses below use the same order.
                userDao.saveGender(it)
            }


            //insert salutation
            memberDetail.enums?.salutations?.toList()?.map { (k, v) ->
                Salutation(v, k)
            }?.forEach {
                userDao.saveSalutation(it)
            }

            //insert marital status
            memberDetail.enums?.maritalStatus?.toList()?.map { (k, v) ->
                MaritalStatus(v, k)
            }?.forEach {
                userDao.saveMaritalStatus(it)
            }


        }
    }

    // Replaces profilePicture with the result of StringUtil.getUrl on the CDN and the current
    // value, only when metadata and its CDN are present.
    fun applyMetadata(metadata: Metadata?) {
        metadata?.cdn?.let { profilePicture = StringUtil.getUrl(it, profilePicture) }
    }
}
