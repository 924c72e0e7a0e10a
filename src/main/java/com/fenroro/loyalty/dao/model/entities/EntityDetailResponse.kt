/*
 * Maps the JSON body of an entity detail reply onto Kotlin types for Gson: an outer wrapper holds
 * a Data payload and a Metadata block. Data nests the entity's own fields, lists reused from other
 * model packages, and four small nested classes. Each property is bound to its JSON key by
 * @SerializedName, so a Kotlin property can be renamed freely, but changing an annotation string
 * breaks parsing.
 */
package com.fenroro.loyalty.dao.model.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.dao.model.Metadata
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.dao.model.venue.VenueListResponse

/**
 * Both parts are nullable, so a reply missing either key still parses and leaves that part null.
 */
data class EntityDetailResponse(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("metadata")
    var metadata: Metadata?
) {
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("entity_type_id")
        var entityTypeId: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("logo")
        var logo: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("location")
        var location: String?,
        @SerializedName("address")
        var address: String?,
        @SerializedName("status")
        var status: Boolean?,
        @SerializedName("map_latitude")
        var mapLatitude: String?,
        @SerializedName("map_longitude")
        var mapLongitude: String?,
        @SerializedName("distance")
        var distance: String?,
        @SerializedName("venue")
        var venue: VenueListResponse.Data?,
        @SerializedName("related_to_member")
        var relatedToMember: Boolean?,
        @SerializedName("programs")
        var programs: List<ProgramInfo>?,
        @SerializedName("vouchers")
        var vouchers: List<MemberVoucher>?,
        @SerializedName("entitlements")
        var entitilements: List<MemberEntitlement>?,
        @SerializedName("points")
        var points: List<MemberVoucher>?,
        @SerializedName("entity_images")
        var entityImages: List<EntityImage>?,
        @SerializedName("entity_tags")
        var entityTags: List<EntityTag>?,
        @SerializedName("entity_primary_tag")
        var entityPrimaryTag: EntityPrimaryTag?,
        @SerializedName("entity_menu_services")
        var entityMenuServices: List<EntityMenuService>?,
        @SerializedName("related_entities")
        var relatedEntities: List<EntityInfo>?,
        @Expose(serialize = false, deserialize = false)
        var appConfig: AppConfig?
    ) {
        // The order value is kept as received, and nothing in this file sorts images by it.
        data class EntityImage(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("image")
            var image: String?,
            @SerializedName("order")
            var order: Int?
        )

        data class EntityTag(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("icon")
            var icon: String?,
            @SerializedName("order")
            var order: Int?
        )

        // status is an Int here while Data.status is a Boolean, and both timestamps stay raw
        // strings with no date parsing.
        data class EntityPrimaryTag(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("entity_type_id")
            var entityTypeId: Int?,
            @SerializedName("status")
            var status: Int?,
            @SerializedName("created_at")
            var createdAt: String?,
            @SerializedName("updated_at")
            var updatedAt: String?,
            @SerializedName("icon")
            var icon: String?
        )

        // Each menu item pairs an attachment string with attachmentName, and order is carried but
        // not applied here.
        data class EntityMenuService(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("attachment")
            var attachment: String?,
            @SerializedName("attachment_name")
            var attachmentName: String?,
            @SerializedName("order")
            var order: Int?
        )
    }
}
