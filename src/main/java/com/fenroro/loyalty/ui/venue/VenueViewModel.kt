/*
 * Loads venue data through the data repository and publishes each request's state for the UI. The
 * venue list and one venue's detail each go into their own LiveData as Resource values, while
 * setting a preferred venue reports only through a caller-supplied callback. Each request
 * publishes a loading state first, which the subscription later replaces with success or an API
 * error. Constructing the view model starts the list fetch, so observers of venues see loading
 * before any explicit call.
 */
package com.fenroro.loyalty.ui.venue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.user.UpdateProfileResponse
import com.fenroro.loyalty.dao.model.venue.VenueDetailResponse
import com.fenroro.loyalty.dao.model.venue.VenueListResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.ICredentialCallback
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.mvvm.Status
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Collections

class VenueViewModel(dataManager: IDataManager, private val iCredentialCallback: ICredentialCallback) : BaseViewModel(dataManager) {

    private val _venues = MutableLiveData<Resource<List<VenueListResponse.Data>>>()
    /**
     * Read-only view of _venues; only this class writes to it.
     */
    val venues: LiveData<Resource<List<VenueListResponse.Data>>> = _venues

    private val _venue = MutableLiveData<Resource<VenueDetailResponse.Data>>()
    val venue: LiveData<Resource<VenueDetailResponse.Data>> = _venue

    init {
        fetchAllVenues()
    }

    fun fetchAllVenues() {
        // Set before subscribing so observers show loading until onSuccess or onApiError replaces
        // it.
        _venues.value = Resource.loading()
        dataRepository.getVenues()
            .subscribe(object: SingleCallbackWrapper<List<VenueListResponse.Data>>(iCredentialCallback, compositeDisposable) {
                override fun onSuccess(t: List<VenueListResponse.Data>) {
                    _venues.value = Resource.success(t)
                }

                override fun onApiError(t: ApiServiceException) {
                    // API errors are reported as an empty venue list
                    _venues.value = Resource.success(Collections.emptyList())
                }
            })
    }

    fun fetchVenueById(id: Int) {
        _venue.value = Resource.loading()
        // Results are delivered on the main thread, where LiveData.value may be set.
        dataRepository.getVenueDetail(id).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleCallbackWrapper<VenueDetailResponse.Data>(iCredentialCallback, compositeDisposable) {
                override fun onSuccess(t: VenueDetailResponse.Data) {
                    _venue.value = Resource.success(t)
                }

                override fun onApiError(t: ApiServiceException) {
                    // Unlike the list, a failed detail load is published as an error carrying the
                    // exception.
                    _venue.value = Resource.error(t)
                }
            })
    }

    fun setPreferredVenue(venueId: Int, venueLogo: String?, callback: (Status, ApiServiceException?) -> Unit) {
        // The callback fires twice per call: LOADING now, then SUCCESS with null or ERROR with the
        // exception.
        callback.invoke(Status.LOADING, null)
        dataRepository.setPrefer(venueId, venueLogo)
            .subscribe(object: SingleCallbackWrapper<UpdateProfileResponse>(iCredentialCallback, compositeDisposable) {
                override fun onSuccess(t: UpdateProfileResponse) {
                    callback.invoke(Status.SUCCESS, null)
                }

                override fun onApiError(t: ApiServiceException) {
                    callback.invoke(Status.ERROR, t)
                }

            })
    }
}
