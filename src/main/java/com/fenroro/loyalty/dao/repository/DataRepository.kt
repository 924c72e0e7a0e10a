/*
 * Wraps the server API (through ApiRetrofit and ApiService) and local storage (the app and user
 * DAOs and the preference managers held by dataManager) as RxJava Single and Observable streams
 * for the screens. Most methods build a fresh service, turn the response into screen data with a
 * named mapper, subscribe on the io scheduler and deliver on the Android main thread. Several
 * methods zip the locally stored app config or member data with a network call, so one combined
 * item arrives only after every source has emitted. Writes to preferences and the database happen
 * inside map steps, so they run only once a stream is subscribed and its response arrives.
 */
package com.fenroro.loyalty.dao.repository

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.fenroro.loyalty.dao.model.GenericResponse
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityDetailResponse
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.entitlement.Entitlement
import com.fenroro.loyalty.dao.model.enums.EnumDataSet
import com.fenroro.loyalty.dao.model.login.LoggedInMode
import com.fenroro.loyalty.dao.model.login.MemberVerificationRequest
import com.fenroro.loyalty.dao.model.login.MemberVerificationResponse
import com.fenroro.loyalty.dao.model.member.MemberEntitlement
import com.fenroro.loyalty.dao.model.member.MemberProgramBenefitResponse
import com.fenroro.loyalty.dao.model.member.MemberProgramDetail
import com.fenroro.loyalty.dao.model.member.MemberProgramResponse
import com.fenroro.loyalty.dao.model.member.MemberVoucher
import com.fenroro.loyalty.dao.model.notification.DeviceRegisterRequest
import com.fenroro.loyalty.dao.model.notification.DeviceRegisterResponse
import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.dao.model.program.AllProgramResponse
import com.fenroro.loyalty.dao.model.program.ProgramBenefitResponse
import com.fenroro.loyalty.dao.model.program.ProgramInfo
import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.dao.model.user.GuestResponse
import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.MemberLoginRequest
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.model.user.Salutation
import com.fenroro.loyalty.dao.model.user.UpdatePasswordRequest
import com.fenroro.loyalty.dao.model.user.UpdatePasswordResponse
import com.fenroro.loyalty.dao.model.user.UpdateProfileRequest
import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.dao.model.voucher.Voucher
import com.fenroro.loyalty.extension.convertToDecimalFormat
import com.fenroro.loyalty.extension.toKm
import com.fenroro.loyalty.helper.SingletonHolder
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiRetrofit
import com.fenroro.loyalty.network.ApiService
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.ui.benefit.MemberVoucherDataSet
import com.fenroro.loyalty.ui.entity.EntityDataSet
import com.fenroro.loyalty.ui.home.fragment.HomeDataSet
import com.fenroro.loyalty.ui.member.MemberDataSet
import com.fenroro.loyalty.utils.PhoneUtils
import com.fenroro.loyalty.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Data repository class interacting with server and local storage
 * @property dataManager MVVM data manager
 */
class DataRepository internal constructor(private val dataManager: IDataManager) {

    /**
     * The companion passes the constructor reference to SingletonHolder, typed on IDataManager;
     * the constructor is internal, so code outside the module gets the repository through the
     * companion.
     */
    companion object : SingletonHolder<DataRepository, IDataManager>(::DataRepository)

    // Read as properties by the screens, as well as called.
    @get:JvmName("localAppConfig") val localAppConfig get() = getLocalAppConfig()
    /**
     * Each read calls getProfile again and builds a new network stream; nothing is cached between
     * reads, and the stream delivers on the io thread because getProfile adds no observeOn.
     */
    @get:JvmName("profile") val profile get() = getProfile()
    /**
     * As with profile, every read starts a new venue request rather than returning a stored list.
     */
    @get:JvmName("venues") val venues get() = getVenues()
    /**
     * Every read rebuilds the three-way zip from getMemberDataSet, including a new profile request
     * and its preference and database writes.
     */
    @get:JvmName("memberDataSet") val memberDataSet get() = getMemberDataSet()

    /**
     * No preference or database writes happen here; AuthenticateAppMapper alone turns the raw
     * response into the emitted guest data.
     */
    fun authenticateApp(): Single<GuestResponse.Data> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .authenticateApp()
            .map(AuthenticateAppMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returned straight from the DAO with no schedulers; filterBenefits and getProgram zip it
     * inside their own io subscription, while other callers get whatever threading the DAO
     * provides.
     */
    fun getLocalAppConfig(): Single<AppConfig> {
        return dataManager.appDatabase.appDao().getAppConfig()
    }

    /**
     * Get app config from remote and save it locally
     */
    fun getRemoteAppConfig(): Single<AppConfig> {
        // Rewrites the config's image fields, stores colours and the id in preferences, saves the
        // config to the database, then emits the same object.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .appConfig()
            .map {
                // Each image field below is replaced with the result of StringUtil.getUrl for the
                // metadata cdn and the field's current value; the safe calls skip all four when
                // the config is null.
                val cdn = it.metadata?.cdn
                val appConfig = it.appConfig
                appConfig?.logo = StringUtil.getUrl(cdn, appConfig?.logo)
                appConfig?.loginScreenImage = StringUtil.getUrl(cdn, appConfig?.loginScreenImage)
                appConfig?.offlineImage = StringUtil.getUrl(cdn, appConfig?.offlineImage)
                appConfig?.welcomeScreenImage = StringUtil.getUrl(cdn, appConfig?.welcomeScreenImage)
                // Only a non-null config is stored; a null one fails the Single with
                // NullPointerException, so nothing in preferences or the database changes.
                if (appConfig != null) {
                    // The colours and the id are written before the database save, so a failing
                    // save still leaves them updated; a missing id is stored as 0.
                    dataManager.sharedPreferenceManager.primaryColor = appConfig.primaryColorInt
                    dataManager.sharedPreferenceManager.actionColor = appConfig.actionColorInt
                    dataManager.appSettingPreference.appConfigId = appConfig.id ?: 0
                    // The save runs inside map on the thread that delivered the response, before
                    // the switch to the main thread.
                    dataManager.appDatabase.appDao().saveConfig(appConfig)
                    appConfig
                } else throw NullPointerException("App configuration not found")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @param query email address of the member
     */
    fun verifyEmail(query: String): Single<MemberVerificationResponse> {
        // The query is wrapped in MemberVerificationRequest and the server response is emitted
        // unchanged.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .verifyMember(MemberVerificationRequest(query))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get list of all notifications of a member
     */
    fun getNotifications(): Single<List<NotificationDetail>> {
        // The list arrives through NotificationListMapper; getNotification below uses the matching
        // single-item mapper.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getNotifications()
            .map(NotificationListMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get notification detail using notification id
     * @param id notification id
     */
    fun getNotification(id: Int): Single<NotificationDetail> {
        // The id goes straight into the request path, and NotificationDetailMapper supplies the
        // emitted detail.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getNotification(id)
            .map(NotificationDetailMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Registers a fcm token against unique device id
     * @param request contains fcm token and device id
     */
    private fun registerDevice(request: DeviceRegisterRequest): Observable<DeviceRegisterResponse> {
        // Used only by updateNewFCMToken. The registered flag is set only after the server answers
        // successfully; a failed request leaves it unchanged.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .registerDevice(request)
            .map {
                dataManager.sharedPreferenceManager.isNotificationRegistered = true
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get fcm token and register/update it at server
     * @param success success callback
     * @param failure failure callback
     */
    fun registerNotificationUser(success: () -> Unit, failure: (ApiServiceException) -> Unit) {
        // The outer try catches exceptions thrown while obtaining the instance or attaching
        // listeners; those are recorded in Crashlytics and converted before reaching failure.
        try {
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Any exception here, including the missing-token case, is converted by
                        // ApiValidationUtil.validateApiException before reaching the failure
                        // callback.
                        try {
                            val result = task.result
                            // A task that succeeds with no token is treated as a failure with code
                            // 404.
                            val token = result?.token ?: throw ApiServiceException("Invalid FCM Token", 404)
                            Log.d("Notification", "####FCM Token received - ID -> ${result.id}")
                            // success is invoked as soon as the token has been handed on, before
                            // the asynchronous server registration in updateNewFCMToken finishes,
                            // and even when that method returns early because nobody is logged in.
                            updateNewFCMToken(token)
                            success.invoke()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            failure.invoke(ApiValidationUtil.validateApiException(e))
                        }
                    } else {
                        // An unsuccessful task gets a generic message with code 500 instead of the
                        // task's own exception.
                        failure.invoke(ApiServiceException("Something went wrong, Try again", 500))
                    }
                }
                .addOnFailureListener(ValidationFailureListener(failure))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            failure.invoke(ApiValidationUtil.validateApiException(e))
        }
    }

    /**
     * Saves the new FCM token and registers it at server if the user is logged in
     * @param fcmToken new FCM token
     */
    fun updateNewFCMToken(fcmToken: String) {
        // Also called directly with a new token, so it checks login state itself instead of
        // relying on registerNotificationUser.
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        // Logged out, the token is neither stored nor sent, so a token that arrives before login
        // is dropped here.
        if (!sharedPreferenceManager.isUserLoggedIn) {
            return
        }
        //Update token into shared preference
        sharedPreferenceManager.fcmToken = fcmToken

        //Update token to server
        DeviceRegisterRequest().apply {
            // The request pairs the new token with the app's unique id from dataManager.
            this.fcmToken = fcmToken
            // The server keys the registration on this id, so repeated calls with new tokens reuse
            // the same device id.
            deviceId = dataManager.getAppUniqueId()
        }.also {
            // The returned Disposable is not kept; DeviceRegisteredHandler receives the response
            // and RegistrationFailureLogger receives any error.
            registerDevice(it).subscribe(DeviceRegisteredHandler(sharedPreferenceManager), RegistrationFailureLogger)
        }
    }


    /**
     * Countries come only from the server; GetCountriesMapper turns them into MasterData entries
     * for pickers.
     */
    fun getCountries(): Single<List<MasterData>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getCountries()
            .map(GetCountriesMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get the profile of logged in member
     */
    fun getProfile(): Observable<MemberProfileResponse> {
        // Emits the raw profile response after storing the preferred venue id and passing the data
        // to MemberDetail.mapping with the user DAO.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .memberProfile()
            .map {
                // Missing profile data fails the stream with an empty-message NullPointerException
                // before any preference is written.
                it.data ?: throw NullPointerException("")
                dataManager
                    .sharedPreferenceManager
                    .preferredVenueId = it.data!!.preferredVenue?.id ?: 0
                // The result of this call is not used; the emitted item is the unmodified
                // response.
                MemberDetail.mapping(it.data!!, it.metadata, dataManager.appDatabase.userDao())
                it
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Login using email and password of existing member
     * @param request email and password of existing member
     */
    fun authenticateMember(request: MemberLoginRequest): Observable<MemberDetail> {
        // Stores the token, saves the member, records the preferred venue and marks login by
        // email, then emits the member.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .authenticateMember(request)
            .map {
                // The token is stored before the member is checked, so a response with a token but
                // no member detail still leaves the token saved.
                dataManager.sharedPreferenceManager.token = it.data?.token ?: ""
                // Null data or member detail throws here and fails the stream; the metadata is
                // applied to the member before it is saved.
                val member = it.data?.memberDetail!!.apply {
                    applyMetadata(it.metadata)
                }
                dataManager.appDatabase.userDao().saveMemberDetail(member)
                dataManager.sharedPreferenceManager.preferredVenueId = member.preferredVenueId ?: 0
                // The login mode is set last, so it stays unset if the save or any earlier step
                // throws.
                dataManager.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.EMAIL)
                member
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get home screen data from backend which includes announcements, entity types and venues
     */
    val homeApi: Observable<HomeDataSet> get() {
        // Each read builds a new zip of the locally observed app config and the home request;
        // HomeDataSetCombiner joins them.
        val localAppConfig = dataManager.appDatabase.appDao().getObservableAppConfig()
        val homeDataDeployed = ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getHomeData()
            .map {
                val cdn = it.metadata?.cdn
                // Announcement and entity type images are rewritten through StringUtil.getUrl with
                // the cdn from the same response's metadata.
                it.data?.announcements?.forEach { announcement -> announcement.image = StringUtil.getUrl(cdn, announcement.image) }
                it.data?.entityTypes?.forEach { entityType -> entityType.image = StringUtil.getUrl(cdn, entityType.image) }
                // Each venue is passed to VenueListResponse.mapping with the metadata and the
                // preference manager; venues get no distance sort here, unlike getVenues.
                it.data?.venues?.forEach { venue -> VenueListResponse.mapping(venue, it.metadata, dataManager.sharedPreferenceManager) }
                it
            }
            .subscribeOn(Schedulers.io())

        // Observable.zip pairs the n-th item of each source, so the result emits no more items
        // than the source that emits least.
        return Observable.zip(
            localAppConfig.subscribeOn(Schedulers.io()),
            homeDataDeployed,
            HomeDataSetCombiner
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Get vouchers of a member
     */
    fun getMemberVouchers(): Single<MemberVoucherDataSet> {
        // The same endpoint as getMemberPoints; the literal type argument picks which vouchers
        // come back, and MemberVoucherDataSetMapper groups them into a data set.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberVouchers("Value")
            .map(MemberVoucherDataSetMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Sends "Points" instead of "Value" and maps the result to a plain list.
     */
    fun getMemberPoints(): Single<List<MemberVoucher>> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberVouchers("Points")
            .map(MemberPointsMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get all the entitlements associated with a member
     */
    fun getMemberEntitlements(): Single<List<MemberEntitlement>> {
        // The entitlement list carries no location, unlike the single-entitlement request below.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberEntitlements()
            .map(MemberEntitlementsMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get member voucher detail using id
     * @param memberVoucherId member voucher id
     */
    fun getMemberVoucher(memberVoucherId: Int): Single<MemberVoucher> {
        // The last stored location goes out as strings; a stored latitude of 1.5 is sent as
        // lat=1.5.
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberVoucher(memberVoucherId, params)
            .map(MemberVoucherDetailMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get voucher detail using id
     * @param voucherId voucher id
     */
    fun getVoucher(voucherId: Int): Single<Voucher> {
        // Same location parameters as getMemberVoucher, but on the general voucher endpoint with
        // its own mapper.
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getVoucher(voucherId, params)
            .map(VoucherDetailMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get member entitlement detail using entitlement id
     * @param memberEntitlementId member entitlement id
     */
    fun getMemberEntitlement(memberEntitlementId: Int): Single<MemberEntitlement> {
        // Location is sent so the server can relate the entitlement to the member's position; the
        // id goes in the path.
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberEntitlement(memberEntitlementId, params)
            .map(MemberEntitlementDetailMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get entitlement detail using entitlement id
     * @param entitlementId entitlement id
     */
    fun getEntitlement(entitlementId: Int): Single<Entitlement> {
        // The non-member counterpart of getMemberEntitlement, with the same location parameters.
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntitlement(entitlementId, params)
            .map(GetEntitlementMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get all entity types
     */
    val allEntityTypes: Single<List<EntityTypeData>> get() {
        // Same request as getEntityTypes; only the mapper differs, GetAllEntityTypesMapper here.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntityTypes()
            .map(GetAllEntityTypesMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get entity types
     */
    fun getEntityTypes(): Single<List<EntityTypeData>> {
        // Same endpoint as allEntityTypes, mapped through EntityTypesMapper.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntityTypes()
            .map(EntityTypesMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the list of entities under a venue
     * @param entityTypeId entity type id
     * @param venueId venue id
     */
    fun getEntities(entityTypeId: Int = 0, venueId: Int): Single<List<EntityInfo>> {
        // Non-positive ids are left out of the query; getEntities(venueId = 5) sends venue_id=5,
        // lat and lng with no entity_type_id.
        val params = hashMapOf<String, String>()
        if (entityTypeId > 0) params["entity_type_id"] = entityTypeId.toString()
        if (venueId > 0) params["venue_id"] = venueId.toString()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntities(params)
            .map(GetEntitiesMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the list of entities associated with a program
     * @param programId program id
     */
    fun getEntitiesByProgram(programId: Int = 0, lastSelectedId: Int = 0): Single<List<MasterData>> {
        // programId is sent even when 0; lastSelectedId is given to the mapper so it can relate
        // the result to the previous choice.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntitiesByProgram(programId)
            .map(GetEntitiesByProgramMapper(lastSelectedId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get entity detail using entity id
     * @param entityId entity id
     */
    fun getEntity(entityId: Int): Single<EntityDetailResponse.Data> {
        // The local config Single and the entity request are zipped; if either fails, the whole
        // result fails.
        val currentAppConfig = dataManager.appDatabase.appDao().getAppConfig()
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        // This chain has no schedulers of its own; the io subscription on the zip below covers it.
        val entityData = ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEntity(entityId, params)
            .map(GetEntityDetailMapper)
        return Single.zip(
            currentAppConfig,
            entityData,
            GetEntityCombiner
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * Unlike getEntities, no location is sent and a non-positive type id leaves the query empty.
     */
    fun getEntityDataSet(entityTypeId: Int = 0): Observable<EntityDataSet> {
        val params = hashMapOf<String, String>()
        if (entityTypeId > 0) params["entity_type_id"] = entityTypeId.toString()
        val entityDeployed = ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getObservableEntities(params)
            .map(GetEntityDataSetResponseMapper)
            .subscribeOn(Schedulers.io())

        // The observed app config and the entity list are paired by GetEntityDataSetCombiner, one
        // result per pair.
        return Observable.zip(
            dataManager.appDatabase.appDao().getObservableAppConfig().subscribeOn(Schedulers.io()),
            entityDeployed,
            GetEntityDataSetCombiner
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get benefits under an entity
     * @param entityId entity info
     * @param programId program info
     */
    fun filterBenefits(entityId: Int, programId: Int = 0): Single<ProgramBenefitResponse.Data> {
        // The mapped benefits are zipped with the local app config, so FilterBenefitsCombiner sees
        // both; a failing config read fails the call.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .filterBenefits(entityId, programId)
            .map (
                FilterBenefitsMapper
            )
            .zipWith(
                getLocalAppConfig(),
                FilterBenefitsCombiner
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the list of benefits for a member under an entity
     * @param entityId entity info
     * @param programId program info
     */
    fun filterMemberBenefits(entityId: Int, programId: Int = 0): Single<MemberProgramBenefitResponse.Data> {
        // Unlike filterBenefits, the result is not combined with the local app config.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .filterMemberBenefits(entityId, programId)
            .map(FilterMemberBenefitsMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get all loyalty programs
     */
    fun getPrograms(): Single<AllProgramResponse> {
        // Emits the whole response after ProgramsMetadataMapper, not only its data list.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getPrograms()
            .map(ProgramsMetadataMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get all member loyalty programs
     */
    fun getMemberPrograms(): Observable<MemberProgramResponse.Data> {
        // The three sources are the observed app config, the mapped member programs and the member
        // name from the user DAO; MemberProgramsCombiner runs once each has emitted.
        val publisher1 = dataManager.appDatabase.appDao().getObservableAppConfig()
        val publisher2 = ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberPrograms()
            .map(MemberProgramsDataMapper)
            .subscribeOn(Schedulers.io())
        val publisher3 = dataManager.appDatabase.userDao().getMemberName().subscribeOn(Schedulers.io())
        return Observable.zip(
            publisher1,
            publisher2,
            publisher3,
            MemberProgramsCombiner
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Get member loyalty program using id
     * @param id id of member loyalty program
     */
    fun getMemberProgram(id: Int): Observable<MemberProgramDetail> {
        // Same three-source shape as getMemberPrograms, for one program id, joined by
        // MemberProgramCombiner.
        val publisher1 = dataManager.appDatabase.appDao().getObservableAppConfig()
        val publisher2 = ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getMemberProgram(id)
            .map(MemberProgramDetailMapper)
            .subscribeOn(Schedulers.io())
        val publisher3 = dataManager.appDatabase.userDao().getMemberName().subscribeOn(Schedulers.io())
        return Observable.zip(
            publisher1,
            publisher2,
            publisher3,
            MemberProgramCombiner
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get program detail using id
     * @param id id of program
     */
    fun getProgram(id: Int): Single<ProgramInfo> {
        // The program is zipped with the local app config so ProgramInfoLabelMerger can use both.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getProgram(id)
            .map(SingleProgramMapper)
            .zipWith(
                getLocalAppConfig(),
                ProgramInfoLabelMerger
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Zips the observed app config, the profile and the member programs; it adds no observeOn, so
     * items arrive on a background thread.
     */
    fun getMemberDataSet(): Observable<MemberDataSet> {
        // Subscribing runs getProfile's preference write and mapping on every subscription.
        return Observable.zip(
            dataManager.appDatabase.appDao().getObservableAppConfig().subscribeOn(Schedulers.io()),
            getProfile(), ApiRetrofit.createService(ApiService::class.java, dataManager)
                .getMemberPrograms()
                .map(MemberProgramInfosMapper)
                .subscribeOn(Schedulers.io()),
            MemberDataSetCombiner
        )
    }

    /**
     * No schedulers are set, so callers choose the threads; a response without member detail fails
     * the stream before any save.
     */
    fun updateProfile(request: UpdateProfileRequest): Observable<UpdateProfileResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .updateProfile(request)
            .map {
                // The member returned by the server is saved before the response is emitted.
                dataManager.appDatabase.userDao().saveMemberDetail(it.memberDetail!!)
                it
            }
    }


    /**
     * The JSON body is forwarded as given; only a positive venue id is added to the query, and no
     * location is sent.
     */
    fun filterEntities(venueId: Int, jsonObject: JsonObject): Single<List<EntityInfo>> {
        val params = hashMapOf<String, String>()
        if (venueId > 0) {
            params["venue_id"] = venueId.toString()
        }
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .filterEntity(params, jsonObject)
            .map(FilterEntitiesMapper)
    }

    /**
     * The keyword goes out as q even when empty; the location is always sent, the venue only when
     * positive.
     */
    fun searchEntities(venueId: Int, keyword: String): Single<List<EntityInfo>> {
        val params = hashMapOf<String, String>()
        params["lat"] = dataManager.sharedPreferenceManager.latitude.toString()
        params["lng"] = dataManager.sharedPreferenceManager.longitude.toString()
        params["q"] = keyword
        if (venueId > 0) {
            params["venue_id"] = venueId.toString()
        }
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .searchEntity(params)
            .map(EntitySearchMapper)
    }

    /**
     * Get list of genders
     */
    fun getGenders(): Single<List<MasterData>> {
        // Genders are read from the database, where getEnums stores them; an empty table gives an
        // empty list.
        return dataManager.appDatabase.appDao().getGenderList()
            .map(GendersMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get list of salutations
     */
    fun getSalutations(): Single<List<MasterData>> {
        // Reads the salutations that getEnums saved.
        return dataManager.appDatabase.appDao().getSalutations()
            .map(SalutationMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get list of maritalStatus
     */
    fun getMaritalStatus(): Single<List<MasterData>> {
        // Reads the marital statuses that getEnums saved.
        return dataManager.appDatabase.appDao().getMaritalStatus()
            .map(MaritalStatusMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun enrollByMember(programId: Int, message: String?): Single<GenericResponse> {
        // A null message is sent as an empty string, so the body always has the message field.
        val jsonObject = JsonObject().apply {
            this.addProperty("message", message ?: "")
        }
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .enrollByMember(programId, jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * The caller builds the whole guest enrolment body; it is sent unchanged.
     */
    fun enrollByGuest(jsonObject: JsonObject): Single<GenericResponse> {
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .enrollByGuest(jsonObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the enums data and save them locally
     */
    fun getEnums(): Single<EnumDataSet> {
        // No schedulers are set, so the database writes in this map run on whatever thread
        // delivers the response.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .getEnums()
            .map {
                val enumDataSet = EnumDataSet()
                val enums = it.enums

                // Each map entry becomes a pair of key and value, and the constructor takes the
                // value first; key "k" with value "v" becomes Gender("v", "k").
                enums?.genders?.toList()?.map { pair -> Gender(pair.second, pair.first) }?.let { list ->
                    enumDataSet.genders = list as MutableList<Gender>
                    // Every entry is saved one by one; a null section is skipped and keeps the
                    // EnumDataSet default.
                    list.forEach { g ->
                        dataManager.appDatabase.userDao().saveGender(g)
                    }
                }

                // Salutations follow the same value-then-key order and are saved individually.
                enums?.salutations?.toList()?.map { pair -> Salutation(pair.second, pair.first) }?.let { list ->
                    enumDataSet.salutations = list as MutableList<Salutation>
                    list.forEach { s ->
                        dataManager.appDatabase.userDao().saveSalutation(s)
                    }
                }

                // Marital statuses are converted and saved the same way.
                enums?.maritalStatus?.toList()?.map { pair -> MaritalStatus(pair.second, pair.first) }?.let { list ->
                    enumDataSet.maritalStatus = list as MutableList<MaritalStatus>
                    list.forEach { m ->
                        dataManager.appDatabase.userDao().saveMaritalStatus(m)
                    }
                }

                // The set holds only the sections the server returned.
                enumDataSet
            }
    }


    /**
     * Set password
     * @param request password details
     */
    fun setPassword(request: UpdatePasswordRequest): Single<UpdatePasswordResponse> {
        // The server response is emitted unmapped, with no local writes.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .setPassword(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Reset the password
     * @param url password reset url
     * @param request password details
     */
    fun resetPassword(url: String, request: UpdatePasswordRequest): Single<UpdatePasswordResponse> {
        // The only call here that uses the createService overload without dataManager; url is
        // passed to the request with the password body.
        return ApiRetrofit.createService(ApiService::class.java)
            .resetPassword(url, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the list of all venues with their distance from the current location
     */
    fun getVenues(): Single<List<VenueListResponse.Data>> {
        // Computes each venue's distance from the stored location, applies metadata, then sorts
        // the list.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .venues()
            .map {
                // Read once per response, so every venue in the list is measured from the same
                // point.
                val lat = dataManager.sharedPreferenceManager.latitude
                val lng = dataManager.sharedPreferenceManager.longitude
                it.data?.forEach { venue ->
                    val lat2 = venue.map_latitude?.toDouble()
                    val lng2 = venue.map_longitude?.toDouble()
                    // Venues without both coordinates keep their existing distance fields but are
                    // still mapped and sorted.
                    if (lat2 != null && lng2 != null) {
                        val distance = PhoneUtils.locationDistance(lat.toDouble(), lng.toDouble(), lat2, lng2, 'K')
                        venue.distance = distance
                        venue.distanceKm = distance.toKm()
                    }
                    VenueListResponse.mapping(venue, it.metadata, dataManager.sharedPreferenceManager)
                }
                // A null list yields an empty one; otherwise a sorted copy is emitted, ordered by
                // VenueDistanceComparator.
                it.data?.sortedWith(VenueDistanceComparator()) ?: emptyList()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Get the list of all venues
     */
    fun getVenueMasters(): Single<List<MasterData>> {
        // Same venue request as getVenues, but mapped to MasterData with no distance work.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .venues()
            .map(VenueMastersMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Get the details of a venue using venue id
     * @param id venue id
     */
    fun getVenueDetail(id: Int): Single<VenueDetailResponse.Data> {
        // Zips the stored member profile with the venue detail so VenueDetailPreferredMarker can
        // relate the two; it adds no observeOn.
        return Single.zip(
            dataManager.appDatabase.userDao().getMemberProfile().subscribeOn(Schedulers.io()),
            ApiRetrofit.createService(ApiService::class.java, dataManager)
                .venueDetails(id)
                .map {
                    // Missing data throws here and fails the whole zip.
                    val venueDetail = it.data!!
                    val lat = dataManager.sharedPreferenceManager.latitude
                    val lng = dataManager.sharedPreferenceManager.longitude
                    val lat2 = venueDetail.map_latitude?.toDouble()
                    val lng2 = venueDetail.map_longitude?.toDouble()
                    if (lat2 != null && lng2 != null) {
                        val distance = PhoneUtils.locationDistance(lat.toDouble(), lng.toDouble(), lat2, lng2, 'K')
                        // The distance passes through convertToDecimalFormat and is parsed back; a
                        // value that fails to parse becomes 0.0.
                        venueDetail.distance = distance.convertToDecimalFormat()?.toDoubleOrNull() ?: 0.0
                    }
                    // Metadata is applied after the distance is set, and the detail is emitted.
                    venueDetail.applyMetadata(it.metadata)
                    venueDetail
                }
                .subscribeOn(Schedulers.io()),
            VenueDetailPreferredMarker
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Get the details of a user preferred venue
     * @param id venue id
     */
    fun getPreferredVenueDetail(id: Int): Single<MemberDetail.PreferredVenue> {
        // Reuses the venue detail request but emits only the preferred-venue form built by
        // PreferredVenueMapper, with no distance or profile.
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .venueDetails(id)
            .map(PreferredVenueMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Set the preffered venue for a member
     * @param venueId venue id
     * @param venueLogo logo url
     */
    fun setPrefer(venueId: Int, venueLogo: String?): Single<UpdateProfileResponse> {
        // The request body carries only preferred_venue_id.
        val jsonObject = JsonObject()
        jsonObject.addProperty("preferred_venue_id", venueId)
        return ApiRetrofit.createService(ApiService::class.java, dataManager)
            .updatePreferVenue(jsonObject)
            .map {
                // A response without member detail throws here, before any preference is changed.
                val memberDetail = it.memberDetail!!
                // The id and logo stored are the arguments passed in, not values read from the
                // response.
                dataManager.sharedPreferenceManager.preferredVenueId = venueId
                dataManager.sharedPreferenceManager.preferredVenueLogo = venueLogo
                dataManager.appDatabase.userDao().saveMemberDetail(memberDetail)
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
