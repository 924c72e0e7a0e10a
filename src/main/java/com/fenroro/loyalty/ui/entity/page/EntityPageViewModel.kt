/*
 * Loads the filtered entities of a venue and publishes the outcome as a Resource through read-only
 * LiveData. fetchEntities runs the repository call on the IO scheduler and delivers on the main
 * thread. The callback wrapper, given baseView and the base class's shared compositeDisposable,
 * hands success and API errors back to set the LiveData value.
 */
package com.fenroro.loyalty.ui.entity.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EntityPageViewModel(private val baseView: IBaseView, dataManager: IDataManager):BaseViewModel(dataManager){

    /**
     * Only written from callbacks observed on the main thread, as setting a LiveData value
     * requires; callers read it through entities.
     */
    private val _entities = MutableLiveData<Resource<List<EntityInfo>>>()
    val entities: LiveData<Resource<List<EntityInfo>>> get() = _entities

    fun fetchEntities(venueId: Int, jsonObject: JsonObject, pagination: Int){

        dataRepository.filterEntities(venueId, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<List<EntityInfo>>(baseView, compositeDisposable){
                    public override fun onSuccess(t: List<EntityInfo>) {

                        _entities.value= Resource.success(t)

                    }

                    override fun onApiError(t: ApiServiceException) {
                        _entities.value= Resource.error(t)
                    }

                })
    }

}
