/*
 * Searches a venue's entities by keyword and publishes loading, success or error as a Resource
 * through read-only LiveData. The request runs on the IO scheduler and resolves on the main
 * thread. There the SingleCallbackWrapper, tied to baseView and the shared compositeDisposable,
 * turns the outcome into the LiveData value.
 */
package com.fenroro.loyalty.ui.entity.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchEntityViewModel(private val baseView: IBaseView, dataManager: IDataManager):BaseViewModel(dataManager){

    private val _entities = MutableLiveData<Resource<List<EntityInfo>>>()
    val entities: LiveData<Resource<List<EntityInfo>>> get() = _entities

    fun fetchEntities(venueId: Int, keyword: String){

        // Set before subscribing so observers can show progress; success or error replaces it once
        // the Single resolves.
        _entities.value= Resource.loading()

        dataRepository.searchEntities(venueId, keyword)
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
