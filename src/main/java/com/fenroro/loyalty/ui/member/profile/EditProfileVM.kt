/*
 * Backs the edit-profile screen. It requests lookup lists and the member's profile from
 * dataRepository, and publishes each result into its own LiveData. Profile updates and
 * preferred-venue lists report through a callback passed in by the caller instead. Failures of the
 * lookup lists all go to the one shared error LiveData, so an observer cannot tell which list
 * failed; the profile fetch and the update have their own error paths. Each subscription is handed
 * the view and the compositeDisposable from BaseViewModel through the callback wrappers.
 */
package com.fenroro.loyalty.ui.member.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.MemberProfileResponse
import com.fenroro.loyalty.dao.model.user.UpdateProfileRequest
import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.CallbackWrapper
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The view is passed to every callback wrapper, and dataManager goes to BaseViewModel, which
 * supplies dataRepository and compositeDisposable.
 */
class EditProfileVM(private val view: EditProfileContract.View, dataManager: IDataManager) : BaseViewModel(dataManager) {

    /**
     * Each private MutableLiveData is paired with a read-only LiveData, so only this class can
     * post values. Observers see the latest value, not every one set.
     */
    private val _countries = MutableLiveData<List<MasterData>>()
    val countries: LiveData<List<MasterData>> = _countries
    private val _nationality = MutableLiveData<List<MasterData>>()
    val nationality: LiveData<List<MasterData>> = _nationality
    /**
     * This list is exposed under the public name salutation.
     */
    private val _salutations = MutableLiveData<List<MasterData>>()
    val salutation: LiveData<List<MasterData>> = _salutations
    private val _genders = MutableLiveData<List<MasterData>>()
    val genders: LiveData<List<MasterData>> = _genders
    private val _maritalStatus = MutableLiveData<List<MasterData>>()
    val maritalStatus: LiveData<List<MasterData>> = _maritalStatus
    private val _memberDetails = MutableLiveData<MemberDetail>()
    val memberDetails: LiveData<MemberDetail> = _memberDetails

    private val _memberError = MutableLiveData<ApiServiceException>()
    val memberError: LiveData<ApiServiceException> = _memberError

    private val _updateError = MutableLiveData<ApiServiceException>()
    val updateError: LiveData<ApiServiceException> = _updateError

    /**
     * Shared by all five lookup-list loaders, so a later failure overwrites the value from an
     * earlier one.
     */
    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException> = _error

    fun loadCountries() {
        dataRepository.getCountries().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                _countries.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }

    /**
     * Calls getCountries, the same request as loadCountries, and stores the result separately in
     * _nationality.
     */
    fun loadNationality() {
        dataRepository.getCountries().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                _nationality.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t

            }
        })

    }

    fun fetchMemberDetails() {
        // Unlike the lookup loaders, this chain switches to the main thread before the callback
        // sets the LiveData value.
        dataRepository.getProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CallbackWrapper<MemberProfileResponse>(view, compositeDisposable) {
                    override fun onSuccess(t: MemberProfileResponse) {
                        // The !! makes a response with null data throw inside onSuccess instead of
                        // posting null to observers.
                        _memberDetails.value = t.data!!
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _memberError.value = t
                    }
                })
    }

    fun updateProfile(profileRequest: UpdateProfileRequest, callback: ((Resource<UpdateProfileResponse>) -> Unit)) {
        // Loading is reported synchronously, before the request is even subscribed, so the caller
        // can show progress at once.
        callback(Resource.loading())
        dataRepository.updateProfile(profileRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The preferred venue is saved to shared preferences only when both
                    // memberDetail and preferredVenueId are present; otherwise the stored id is
                    // left as it was.
                    it.memberDetail?.preferredVenueId?.let {
                        dataManager.sharedPreferenceManager.setPreferredVenueId(it.toInt())
                    }
                    // Metadata is applied to memberDetail in place, so the object that reaches the
                    // callback already has it.
                    it.memberDetail?.applyMetadata(it.metadata)
                    it
                }
                .subscribe(object : CallbackWrapper<UpdateProfileResponse>(view, compositeDisposable) {
                    // The caller receives the same response object that was changed in the map
                    // above.
                    override fun onSuccess(t: UpdateProfileResponse) {
                        callback(Resource.success(t))
                    }

                    override fun onApiError(t: ApiServiceException) {
                        callback(Resource.error(t))
                    }
                })
    }

    fun fetchGenders() {
        dataRepository.getGenders().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                _genders.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }

    fun fetchSalutations() {
        dataRepository.getSalutations().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                _salutations.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }

    fun fetchMaritalStatus() {
        dataRepository.getMaritalStatus().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                _maritalStatus.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }

    /**
     * Works like updateProfile: loading first, then exactly one success or error through the
     * callback, with nothing stored in LiveData.
     */
    fun loadPreferVenues(callback: (Resource<List<MasterData>>) -> Unit) {
        callback(Resource.loading())
        dataRepository.getVenueMasters().subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
            override fun onSuccess(t: List<MasterData>) {
                callback(Resource.success(t))
            }

            override fun onApiError(t: ApiServiceException) {
                callback(Resource.error(t))
            }
        })
    }
}
