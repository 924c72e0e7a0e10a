/*
 * Loads the member's combined data set and publishes each stage as a Resource in LiveData: loading
 * first, then either success with the data or error with an ApiServiceException. The request runs
 * on the IO scheduler and its results are delivered on the Android main thread, so the LiveData
 * value is set there. CallbackWrapper receives the view and the base view model's disposables.
 */
package com.fenroro.loyalty.ui.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MemberViewModel(private val view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager){


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Live Data////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private var _memberDataSet = MutableLiveData<Resource<MemberDataSet>>()
    val memberDataSet: LiveData<Resource<MemberDataSet>> = _memberDataSet


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Request Methods///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    fun fetchMemberDataSet(){

        // Set before subscribing, so observers see loading first; each call emits loading again
        // before the next result.
        _memberDataSet.value = Resource.loading()

        dataRepository.getMemberDataSet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: CallbackWrapper<MemberDataSet>(view, compositeDisposable){

                // Replaces the loading state with the fetched set, so observers switch from the
                // loading view to the data.
                override fun onSuccess(t: MemberDataSet) {
                    _memberDataSet.value = Resource.success(t)
                }

                // Failures arrive as ApiServiceException and are kept inside the Resource so
                // observers can show them.
                override fun onApiError(t: ApiServiceException) {
                    _memberDataSet.value = Resource.error(t)
                }
            })

    }



}
