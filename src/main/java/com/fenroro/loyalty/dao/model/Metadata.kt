/*
 * Gson model for response metadata: labels, currency, balances and counts. Every field is
 * nullable, so keys missing from the JSON come through as null. The balances are strings, while
 * the three counts are integers.
 */
package com.fenroro.loyalty.dao.model

import com.google.gson.annotations.SerializedName

data class Metadata(
    @SerializedName("authentication")
    var authentication: Boolean?,
    @SerializedName("cdn")
    var cdn: String?,
    @SerializedName("timestamp")
    var timestamp: String?,
    @SerializedName("currency")
    var currency: String?,
    @SerializedName("voucher_label")
    var voucherLabel: String?,
    @SerializedName("points_label")
    var pointsLabel: String?,
    @SerializedName("entitlement_label")
    var entitlementLabel: String?,
    @SerializedName("voucher_balance")
    var voucherBalance: String?,
    @SerializedName("points_balance")
    var pointsBalance: String?,
    @SerializedName("entitlements_count")
    var entitlementsCount: Int?,
    @SerializedName("vouchers_count")
    var vouchersCount: Int?,
    @SerializedName("points_count")
    var pointsCount: Int?
)
