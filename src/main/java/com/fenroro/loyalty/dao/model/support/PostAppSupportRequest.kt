/*
 * Support request body: message text and a support type string, sent as "message" and "type".
 */
package com.fenroro.loyalty.dao.model.support

import com.google.gson.annotations.SerializedName

class PostAppSupportRequest {

    @SerializedName("message")
    var message: String? = null

    @SerializedName("type")
    var supportType: String? = null

}
