/*
 * Parses an app settings reply whose "settings" object maps string keys to AdObj entries, each
 * holding a user state, user type and integer status.
 */
package com.fenroro.loyalty.dao.model.setting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppSettingResponse {

    @Expose
    @SerializedName("settings")
    var settingMap: Map<String, AdObj>? = null

    /**
     * One settings entry; every field is nullable, so each may be absent from the reply.
     */
    inner class AdObj {
        @Expose
        @SerializedName("user_state")
        var userStatus: String? = null

        @Expose
        @SerializedName("user_type")
        var userType: String? = null

        @Expose
        @SerializedName("status")
        var status: Int? = null
    }

    /**
     * Groups four named ad slots as AdObj values, read from "ad_offer", "ad_brand", "ad_home" and
     * "ad_user".
     */
    inner class Setting {
        @Expose
        @SerializedName("ad_offer")
        var adOffer: AdObj? = null

        @Expose
        @SerializedName("ad_brand")
        var adBrand: AdObj? = null

        @Expose
        @SerializedName("ad_home")
        var adHome: AdObj? = null

        @Expose
        @SerializedName("ad_user")
        var adUser: AdObj? = null
    }
}
