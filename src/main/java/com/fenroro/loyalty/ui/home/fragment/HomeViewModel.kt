/*
 * Publishes home screen state as LiveData of Resource values: app config, home data, member
 * profile, location, member data set, entity types and venues. Building the view model starts
 * loading app config and the saved location; the view triggers the other fetches. Most requests
 * subscribe through a callback wrapper that is handed compositeDisposable, and each outcome
 * becomes Resource.success or Resource.error. Several methods post Resource.loading first.
 * fetchPreferredVenue writes into the cached member profile, so it updates that profile only after
 * fetchUserDetails has delivered one.
 */
package com.fenroro.loyalty.ui.home.fragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.dao.repository.DataRepository
import com.fenroro.loyalty.helper.MyLocation
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil
import com.fenroro.loyalty.network.CallbackWrapper
import com.fenroro.loyalty.network.SingleCallbackWrapper
import com.fenroro.loyalty.ui.member.MemberDataSet
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Every request hands baseView to its callback wrapper as the ICredentialCallback.
 */
class HomeViewModel(
        private val baseView: IBaseView,
        dataManager: IDataManager
) : BaseViewModel(dataManager) {

    /**
     * Each private MutableLiveData is written only inside this class. The public LiveData beside
     * it is the same object typed read-only for observers.
     */
    private val _appConfig: MutableLiveData<Resource<AppConfig>> = MutableLiveData()
    val appConfig: LiveData<Resource<AppConfig>> = _appConfig
    private val _homeDataSet: MutableLiveData<Resource<HomeDataSet>> = MutableLiveData()
    val homeDataSet: LiveData<Resource<HomeDataSet>> = _homeDataSet
    private val _memberDetails: MutableLiveData<Resource<MemberProfileResponse>> = MutableLiveData()
    val memberDetails: LiveData<Resource<MemberProfileResponse>> = _memberDetails
    private val _location: MutableLiveData<Resource<MyLocation>> = MutableLiveData()
    val location: LiveData<Resource<MyLocation>> = _location
    /**
     * memberDataSet captures this instance once, at construction. Assigning a new MutableLiveData
     * here would leave observers on the old one.
     */
    private var _memberDataSet: MutableLiveData<Resource<MemberDataSet>> = MutableLiveData()
    val memberDataSet: LiveData<Resource<MemberDataSet>> = _memberDataSet
    private val _allEntityTypes: MutableLiveData<Resource<List<EntityTypeData>>> = MutableLiveData()
    val allEntityTypes: LiveData<Resource<List<EntityTypeData>>> = _allEntityTypes
    private val _allVenues: MutableLiveData<Resource<List<VenueListResponse.Data>>> = MutableLiveData()
    val allVenues: LiveData<Resource<List<VenueListResponse.Data>>> = _allVenues

    /**
     * This block runs after the property initializers above it, so every MutableLiveData already
     * exists when the fetches write to it.
     */
    init {
        fetchAppConfig()
        fetchLastKnownLocation()
    }

    private fun fetchAppConfig() {
        // Loading is posted synchronously before subscribing, so observers see loading before
        // success or error.
        _appConfig.value = Resource.loading()
        dataRepository.localAppConfig
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<AppConfig>(baseView, compositeDisposable) {
                    override fun onApiError(t: ApiServiceException) {
                        _appConfig.value = Resource.error(t)
                    }

                    override fun onSuccess(t: AppConfig) {
                        _appConfig.value = Resource.success(t)
                    }

                })
    }

    /**
     * Reads the saved latitude, longitude and address off the main thread and posts the result to
     * location.
     */
    private fun fetchLastKnownLocation() {
        // A saved location is used only if the address is non-empty; latitude and longitude may be
        // negative. Otherwise myLocation stays null and the !! throws inside
        // Single.create. That throw reaches the error consumer, so location then holds an error
        // rather than a success.
        val disposable = Single.create<MyLocation> { emitter ->
            val sharedPref = dataManager.sharedPreferenceManager
            val latitude = sharedPref.latitude
            val longitude = sharedPref.longitude
            val address = sharedPref.locationAddress
            var myLocation: MyLocation? = null
            if (address.isNotEmpty()) {
                myLocation = MyLocation(latitude.toDouble(), longitude.toDouble(), address)
            }
            if (!emitter.isDisposed) {
                emitter.onSuccess(myLocation!!)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    _location.value = Resource.success(it)
                }, Consumer {
                    // The NullPointerException from the !! is an Exception, so the cast holds in
                    // that case, and validateApiException turns it into the error Resource.
                    _location.value = Resource.error(ApiValidationUtil.validateApiException(it as Exception))
                })
        // Keeping the disposable lets it be disposed with the other subscriptions; the emitter
        // checks isDisposed before emitting.
        compositeDisposable.add(disposable)
    }


    fun fetchUserDetails() {

        _memberDetails.value = Resource.loading()
        // Only observeOn is applied here, so the request is subscribed on whatever thread the
        // repository stream uses.
        dataRepository.profile
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CallbackWrapper<MemberProfileResponse>(baseView, compositeDisposable) {
                    override fun onSuccess(t: MemberProfileResponse) {
                        _memberDetails.value = Resource.success(t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _memberDetails.value = Resource.error(t)
                    }
                })

    }

    /**
     * Results are only logged, and no LiveData changes.
     */
    fun validateRegNotification() {
        if (baseView.isNetworkConnected()) {
            val sharedPref = dataManager.sharedPreferenceManager
            val enableNotification = sharedPref.getBoolean("pref_is_notification_enabled", true)
            val isRegistered = sharedPref.isNotificationRegistered
            val fromDate = sharedPref.getString("pref_notify_from_date")
            // Registration runs when notifications are enabled (unset counts as true) unless the
            // device is both registered and has a non-empty from-date. For example, registered
            // with an empty from-date still registers again.
            if (enableNotification && !(isRegistered && !fromDate.isNullOrEmpty())) {
                DataRepository.getInstance(dataManager)
                        .registerNotificationUser({
                            Log.d("Home", "####Register Device Success")
                        }, {
                            Log.d("Home", "####Register Device ${it.errorMessage}")
                        })
            }
        }
    }

    /**
     * No scheduler is applied here, and LiveData.value may only be set on the main thread. This
     * call therefore depends on the repository stream delivering there.
     */
    fun fetchHomeApi() {
        _homeDataSet.value = Resource.loading()
        dataRepository.homeApi
            .subscribe(object :
                CallbackWrapper<HomeDataSet>(baseView, compositeDisposable) {
                override fun onSuccess(homeDataSet: HomeDataSet) {
                    _homeDataSet.value = Resource.success(homeDataSet)
                }

                override fun onApiError(t: ApiServiceException) {
                    _homeDataSet.value = Resource.error(t)
                }
            })
    }

    /**
     * Observers never see an error or loading state for venues.
     */
    fun fetchAllVenues() {
        dataRepository.venues
                .subscribe(object : SingleCallbackWrapper<List<VenueListResponse.Data>>(baseView, compositeDisposable) {
                    override fun onSuccess(t: List<VenueListResponse.Data>) {
                        // t is copied into a mutable list so the entry can be appended. For
                        // example, 3 venues become 4 items, with "All Venues" (id 0) last.
                        val venues = ArrayList(t).apply {
                            add(VenueListResponse.Data(0, "All Venues"))
                        }
                        _allVenues.value = Resource.success(venues)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        // On failure the list holds only the "All Venues" entry, still posted as
                        // success.
                        val venues = ArrayList<VenueListResponse.Data>().apply {
                            add(VenueListResponse.Data(0, "All Venues"))
                        }
                        _allVenues.value = Resource.success(venues)
                    }
                })
    }

    /**
     * Builds the same venue list as fetchAllVenues but hands it to callback and leaves allVenues
     * unchanged.
     */
    fun fetchVenues(callback: (venues: List<VenueListResponse.Data>) -> Unit) {
        dataRepository.venues
                .subscribe(object : SingleCallbackWrapper<List<VenueListResponse.Data>>(baseView, compositeDisposable) {
                    override fun onSuccess(t: List<VenueListResponse.Data>) {
                        val venues = ArrayList(t).apply {
                            add(VenueListResponse.Data(0, "All Venues"))
                        }
                        callback(venues)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        val venues = ArrayList<VenueListResponse.Data>().apply {
                            add(VenueListResponse.Data(0, "All Venues"))
                        }
                        callback(venues)
                    }
                })
    }

    fun fetchMemberDataSet() {
        _memberDataSet.value = Resource.loading()
        dataRepository.memberDataSet
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CallbackWrapper<MemberDataSet>(baseView, compositeDisposable) {
                    override fun onSuccess(t: MemberDataSet) {
                        _memberDataSet.value = Resource.success(t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _memberDataSet.value = Resource.error(t)
                    }
                })
    }

    /**
     * Overrides whatever fetchLastKnownLocation posted, including an error. Nothing is written
     * back to shared preferences here.
     */
    fun updateLocation(location: MyLocation) {
        _location.value = Resource.success(location)
    }

    /**
     * No loading state is posted before this request, unlike fetchUserDetails.
     */
    fun fetchAllEntityTypeResponse() {
        dataRepository.allEntityTypes
                .subscribe(object : SingleCallbackWrapper<List<EntityTypeData>>(baseView, compositeDisposable) {
                    override fun onSuccess(t: List<EntityTypeData>) {
                        _allEntityTypes.value = Resource.success(t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _allEntityTypes.value = Resource.error(t)
                    }
                })
    }

    /**
     * Lets the view tie its own subscription to this view model's compositeDisposable.
     */
    fun addComposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun fetchPreferredVenue(preferredVenueId: Int, callback: (Resource<MemberDetail.PreferredVenue>) -> Unit) {
        // callback receives loading synchronously, before the request starts.
        callback(Resource.loading())
        dataRepository.getPreferredVenueDetail(preferredVenueId)
            .subscribe(object : SingleCallbackWrapper<MemberDetail.PreferredVenue>(baseView, compositeDisposable) {
                override fun onSuccess(t: MemberDetail.PreferredVenue) {
                    // If no member profile has been loaded yet, the safe calls skip the write.
                    // Otherwise the object inside the current Resource is changed in place without
                    // setting value, so observers of memberDetails are not notified.
                    _memberDetails.value?.data?.data?.preferredVenue = t
                    callback(Resource.success(t))
                }

                override fun onApiError(t: ApiServiceException) {
                    callback(Resource.error(t))
                }
            })
    }
}
