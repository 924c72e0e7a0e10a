/*
 * Guest reply: metadata plus a Data object whose only field is a nullable token string.
 */
package com.fenroro.loyalty.dao.model.user

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata

data class GuestResponse(

    @SerializedName("metadata") var metadata: Metadata?,

    @SerializedName("data") var data: Data?

) {
    data class Data(

        @SerializedName("token") var token: String?

    )
}
