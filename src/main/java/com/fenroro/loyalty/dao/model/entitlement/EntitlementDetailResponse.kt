/*
 * Holds the Gson-parsed response for one entitlement, with the entitlement under "data" and its
 * metadata alongside under "metadata".
 */
package com.fenroro.loyalty.dao.model.entitlement

import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.entities.EntityInfo

data class EntitlementDetailResponse(

    @SerializedName("data")
    var data: Entitlement?,

    @SerializedName("metadata")
    var metadata: Metadata?
) {

    /**
     * Repeats Entitlement's JSON keys field for field but has no parcel code or applyMetadata, and
     * the data property above is typed as Entitlement rather than this class.
     */
    data class Data(

        @SerializedName("id")
        var id: Int?,

        @SerializedName("entitlement_id")
        var entitlementId: Int?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("description")
        var description: String?,

        @SerializedName("image")
        var image: String?,

        @SerializedName("status")
        var status: Boolean?,

        @SerializedName("entities")
        var entities: List<EntityInfo>?
    )
}
