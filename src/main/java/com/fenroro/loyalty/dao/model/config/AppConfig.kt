/*
 * Holds the app's configuration as Gson maps it from JSON: branding, labels, links and Arabic text
 * variants. Every field is nullable, so a missing key leaves null. Two helpers turn the stored hex
 * colour strings into Android colour ints, falling back to grey, and the properties at the end
 * call those helpers, so each read parses the current string again.
 */
package com.fenroro.loyalty.dao.model.config

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * Fields are mutable vars, so equals, hashCode and copy reflect whatever values were last
 * assigned.
 */
data class AppConfig(

    @field:SerializedName("id")
    var id: Int?,
    @field:SerializedName("name")
    var name: String?,

    @field:SerializedName("welcome_screen_image")
    var welcomeScreenImage: String?,
    @field:SerializedName("join_action")
    var joinAction: String?,
    @field:SerializedName("why_join")
    var whyJoin: String?,
    @field:SerializedName("offline_image")
    var offlineImage: String?,
    @field:SerializedName("status")
    var status: Int?,
    @field:SerializedName("voucher_label")
    var voucherLabel: String?,
    @field:SerializedName("points_label")
    var pointsLabel: String?,
    @field:SerializedName("entitlement_label")
    var entitlementLabel: String?,
    @field:SerializedName("logo")
    var logo: String?,
    @field:SerializedName("tagline")
    var tagline: String?,
    @field:SerializedName("facebook_link")
    var facebookLink: String?,
    @field:SerializedName("twitter_link")
    var twitterLink: String?,
    @field:SerializedName("instagram_link")
    var instagramLink: String?,

    @field:SerializedName("primary_color")
    var primaryColor: String?,
    @field:SerializedName("action_color")
    var actionColor: String?,

    @field:SerializedName("website")
    var website: String?,
    @field:SerializedName("email")
    var email: String?,
    @field:SerializedName("terms_and_conditions")
    var termsAndConditions: String?,
    @field:SerializedName("contact_number")
    var contactNumber: String?,
    @field:SerializedName("address")
    var address: String?,
    @field:SerializedName("tagline_ar")
    var taglineAr: String?,
    @field:SerializedName("terms_and_conditions_ar")
    var termsAndConditionsAr: String?,
    @field:SerializedName("login_screen_image")
    var loginScreenImage: String?,
    @field:SerializedName("form_title")
    var formTitle: String?,

    @field:SerializedName("webpage_url")
    var webPageUrl: String?,

    @field:SerializedName("non_member_vouchers_label")
    var nonMemberVoucherLabel: String?,

    @field:SerializedName("non_member_points_label")
    var nonMemberPointLabel: String?,

    @field:SerializedName("non_member_entitlements_label")
    var nonMemberEntitlementLabel: String?,

    @field:SerializedName("terms_of_use")
    var termsOfUse: String?
) {
    // A null actionColor is replaced by "#9E9E9E" before parsing. A malformed value such as "blue"
    // makes Color.parseColor throw, and the catch returns the same grey, so a bad colour string
    // never reaches the caller as an exception.
    public fun getActionColorInt(): Int {
        return try {
            Color.parseColor(actionColor ?: "#9E9E9E")
        } catch (e: Exception) {
            Color.parseColor("#9E9E9E")
        }
    }

    // Works like getActionColorInt, but reads primaryColor, with the same grey fallback for null
    // or unparsable input.
    public fun getPrimaryColorInt(): Int {
        return try {
            Color.parseColor(primaryColor ?: "#9E9E9E")
        } catch (e: Exception) {
            Color.parseColor("#9E9E9E")
        }
    }

    // The same two colours, read as properties.
    @get:JvmName("primaryColorValue") val primaryColorInt: Int get() = getPrimaryColorInt()
    // Both getters are renamed on the JVM because their default names would match
    // getPrimaryColorInt and getActionColorInt above and clash.
    @get:JvmName("actionColorValue") val actionColorInt: Int get() = getActionColorInt()
}
