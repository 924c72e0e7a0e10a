/*
 * ApiRetrofit turns this interface into a client, resolving each relative path against the base
 * URL; methods taking a @Url link call that absolute address instead. The return type sets how a
 * call runs. Single and Observable come from the RxJava2 adapter, which emits the parsed body
 * once, or an HttpException for a non-2xx status. Call is executed or enqueued by the caller.
 * @Path values are put into the path, and each @QueryMap entry becomes a query parameter.
 */
package com.fenroro.loyalty.network

import com.google.gson.JsonObject
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfigResponse
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.dao.model.entities.EntityResponse
import com.fenroro.loyalty.dao.model.entities.EntityTypeResponse
import com.fenroro.loyalty.dao.model.entitlement.EntitlementDetailResponse
import com.fenroro.loyalty.dao.model.enums.EnumResponse
import com.fenroro.loyalty.dao.model.home.HomeScreenResponse
import com.fenroro.loyalty.dao.model.login.MemberVerificationRequest
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.dao.model.login.RefreshTokenResponse
import com.fenroro.loyalty.dao.model.master.CountryResponse
import com.fenroro.loyalty.dao.model.member.MemEntitlementDetailResponse
import com.fenroro.loyalty.dao.model.member.MemVoucherDetailResponse
import com.fenroro.loyalty.dao.model.member.MemberEntitlementResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramBenefitResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramDetailResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse
import com.fenroro.loyalty.dao.model.member.MemberVoucherResponse
import com.fenroro.loyalty.dao.model.notification.DeviceRegisterRequest
import com.fenroro.loyalty.dao.model.notification.DeviceRegisterResponse
import com.fenroro.loyalty.dao.model.notification.NotificationDetailResponse
import com.fenroro.loyalty.dao.model.notification.NotificationResponse
import com.fenroro.loyalty.dao.model.program.AllProgramResponse
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse
import com.fenroro.loyalty.dao.model.program.ProgramDetailResponse
import com.fenroro.loyalty.dao.model.support.PostAppSupportRequest
import com.fenroro.loyalty.dao.model.support.PostAppSupportResponse
import com.fenroro.loyalty.dao.model.user.GuestResponse
import com.fenroro.loyalty.dao.model.user.MemberLoginRequest
import com.fenroro.loyalty.dao.model.user.MemberLoginResponse
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.model.user.UpdatePasswordRequest
import com.fenroro.loyalty.dao.model.user.UpdatePasswordResponse
import com.fenroro.loyalty.dao.model.user.UpdateProfileRequest
import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.dao.model.voucher.VoucherDetailResponse
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The server's calls, relative to ApiRetrofit.BASE_URL. "lat"/"lng" in a params map give distances.
 */
interface ApiService {

    /**
     * Sent with no body; the reply is a single GuestResponse or an error.
     */
    @POST("auth/guest")
    fun authenticateApp(): Single<GuestResponse>

    /**
     * The credentials travel in the MemberLoginRequest body, and the reply is emitted once as an
     * Observable item.
     */
    @POST("auth/login")
    fun authenticateMember(@Body request: MemberLoginRequest): Observable<MemberLoginResponse>

    // The stored token goes as it is; the server takes it with or without "Bearer ", expired or not.
    @POST("auth/refresh")
    fun refreshToken(@Header("Authorization") token: String): Call<RefreshTokenResponse>

    @GET("app/config")
    fun appConfig(): Single<AppConfigResponse>

    @GET("app/enums")
    fun getEnums(): Single<EnumResponse>

    @GET("countries")
    fun getCountries(): Single<CountryResponse>

    @GET("home")
    fun getHomeData(): Observable<HomeScreenResponse>

    /**
     * Relative-path counterpart of verifyLink: both return MemberVerificationResponse, but this
     * one names the member in a request body instead of a link.
     */
    @POST("members/verify")
    fun verifyMember(@Body request: MemberVerificationRequest): Single<MemberVerificationResponse>

    // url is the whole link from the verification e-mail.
    @POST
    fun verifyLink(@Url url: String, @Body body: JsonObject): Single<MemberVerificationResponse>

    // The same link, answered to a Retrofit Callback (the verified page).
    @POST
    fun verifyEmail(@Url url: String, @Body body: JsonObject): Call<MemberLoginResponse>

    /**
     * The JSON body is built by the caller; this interface fixes no field names for it.
     */
    @POST("password/forgot")
    fun postForgotPassword(@Body body: JsonObject): Single<GenericResponse>

    /**
     * Goes to the fixed path, so UpdatePasswordRequest.id names the member; resetPassword posts
     * the same body to the e-mailed link instead.
     */
    @POST("password/set")
    fun setPassword(@Body request: UpdatePasswordRequest): Single<UpdatePasswordResponse>

    // url is the whole link from the password reset e-mail.
    @POST
    fun resetPassword(@Url url: String, @Body request: UpdatePasswordRequest): Single<UpdatePasswordResponse>

    @GET("member/profile")
    fun memberProfile(): Observable<MemberProfileResponse>

    /**
     * Shares its path with memberProfile but answers with UpdateProfileResponse, not
     * MemberProfileResponse.
     */
    @PUT("member/profile")
    fun updateProfile(@Body request: UpdateProfileRequest): Observable<UpdateProfileResponse>

    // {"preferred_venue_id": id}, 0 clears it.
    @PUT("member/preferred-venue")
    fun updatePreferVenue(@Body body: JsonObject): Single<UpdateProfileResponse>

    // type is "Value" or "Points".
    @GET("member/vouchers")
    fun getMemberVouchers(@Query("type") type: String): Single<MemberVoucherResponse>

    /**
     * The voucher id fills {id}, and every map entry is appended as a query parameter, so an empty
     * map sends none.
     */
    @GET("member/vouchers/{id}")
    fun getMemberVoucher(@Path("id") id: Int, @QueryMap params: Map<String, String>): Single<MemVoucherDetailResponse>

    /**
     * Takes no type filter, unlike getMemberVouchers.
     */
    @GET("member/entitlements")
    fun getMemberEntitlements(): Single<MemberEntitlementResponse>

    /**
     * Same shape as getMemberVoucher: the id goes in the path and the map entries become query
     * parameters.
     */
    @GET("member/entitlements/{id}")
    fun getMemberEntitlement(@Path("id") id: Int, @QueryMap params: Map<String, String>): Single<MemEntitlementDetailResponse>

    /**
     * The listed programmes are addressed one at a time by getMemberProgram.
     */
    @GET("member/programs")
    fun getMemberPrograms(): Observable<MemberProgramResponse>

    // id is the member's programme (enrolment) id.
    @GET("member/programs/{id}")
    fun getMemberProgram(@Path("id") id: Int): Observable<MemberProgramDetailResponse>

    // memberProgramId 0 means every current programme of the member.
    @GET("member/entities/{id}/benefits")
    fun filterMemberBenefits(@Path("id") entityId: Int, @Query("member_program_id") memberProgramId: Int): Single<MemberProgramBenefitResponse>

    @GET("member/notifications")
    fun getNotifications(): Single<NotificationResponse>

    /**
     * Detail of one notification, addressed by its id in the path.
     */
    @GET("member/notifications/{id}")
    fun getNotification(@Path("id") id: Int): Single<NotificationDetailResponse>

    /**
     * Posts a DeviceRegisterRequest body and returns an Observable, like authenticateMember.
     */
    @POST("member/devices")
    fun registerDevice(@Body request: DeviceRegisterRequest): Observable<DeviceRegisterResponse>

    @POST("support")
    fun postAppSupport(@Body request: PostAppSupportRequest): Single<PostAppSupportResponse>

    /**
     * Lists every programme with no query; getProgram fetches one by id.
     */
    @GET("programs")
    fun getPrograms(): Single<AllProgramResponse>

    @GET("programs/{id}")
    fun getProgram(@Path("id") id: Int): Single<ProgramDetailResponse>

    // programId 0 means every programme.
    @GET("programs/{id}/entities")
    fun getEntitiesByProgram(@Path("id") programId: Int): Single<EntityResponse>

    /**
     * A member enrols through the programme id in the path plus a caller-built JSON body.
     */
    @POST("programs/{id}/enroll")
    fun enrollByMember(@Path("id") programId: Int, @Body body: JsonObject): Single<GenericResponse>

    /**
     * Unlike enrollByMember, no programme id is in the path; the request carries only the
     * caller-built JSON body.
     */
    @POST("enrollments/guest")
    fun enrollByGuest(@Body body: JsonObject): Single<GenericResponse>

    /**
     * Non-member voucher detail; member vouchers go through getMemberVoucher instead, with the
     * same id-plus-map pattern.
     */
    @GET("vouchers/{id}")
    fun getVoucher(@Path("id") id: Int, @QueryMap params: Map<String, String>): Single<VoucherDetailResponse>

    /**
     * Non-member entitlement detail, the counterpart of getMemberEntitlement.
     */
    @GET("entitlements/{id}")
    fun getEntitlement(@Path("id") id: Int, @QueryMap params: Map<String, String>): Single<EntitlementDetailResponse>

    /**
     * Each returned type carries its tags, which filterEntity's body refers to by id.
     */
    @GET("entity-types")
    fun getEntityTypes(): Single<EntityTypeResponse>

    /**
     * getEntities and getObservableEntities hit the same endpoint with the same parameters; the
     * caller picks whichever Rx type its chain needs.
     */
    @GET("entities")
    fun getEntities(@QueryMap params: Map<String, String>): Single<EntityResponse>

    @GET("entities")
    fun getObservableEntities(@QueryMap params: Map<String, String>): Observable<EntityResponse>

    /**
     * Search parameters travel only in the query map, and the caller sets their keys.
     */
    @GET("entities/search")
    fun searchEntity(@QueryMap params: Map<String, String>): Single<EntityResponse>

    // body: {"entity_types": [{"id": type, "tags": [{"id": tag}]}]}.
    @POST("entities/filter")
    fun filterEntity(@QueryMap params: Map<String, String>, @Body body: JsonObject): Single<EntityResponse>

    /**
     * Entity detail: the id goes in the path and the map entries become query parameters.
     */
    @GET("entities/{id}")
    fun getEntity(@Path("id") id: Int, @QueryMap params: Map<String, String>): Single<EntityDetailResponse>

    // programId 0 means every programme.
    @GET("entities/{id}/benefits")
    fun filterBenefits(@Path("id") entityId: Int, @Query("program_id") programId: Int): Single<ProgramBenefitResponse>

    /**
     * Returns every venue with no parameters; venueDetails fetches one by id in the path.
     */
    @GET("venues")
    fun venues(): Single<VenueListResponse>

    @GET("venues/{id}")
    fun venueDetails(@Path("id") id: Int): Single<VenueDetailResponse>
}
