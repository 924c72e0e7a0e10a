/*
 * Loads entity types and entity lists from dataRepository for the entity screens. Entity types go
 * straight to a callback the caller supplies, while entity lists are published through the
 * _entities LiveData. Both paths first emit loading, then success or error once the repository's
 * result arrives.
 */
package com.fenroro.loyalty.ui.entity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.entities.EntityInfo
import com.fenroro.loyalty.dao.model.entities.EntityTypeData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.mvvm.Resource
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

/**
 * Both fetch methods hand baseView to their callback wrappers as the ICredentialCallback.
 */
class EntitiesViewModel(private val baseView: IBaseView, dataManager: IDataManager) :
    BaseViewModel(dataManager){

    private val _entities = MutableLiveData<Resource<List<EntityInfo>>>()
    /**
     * Starts as the same object as _entities, so every value set on _entities reaches observers of
     * this property.
     */
    var entities: LiveData<Resource<List<EntityInfo>>> = _entities

    fun fetchEntityTypeResponse(callback: (Resource<List<EntityTypeData>>) -> Unit){
        // Loading reaches the caller before the request starts, so a progress state can show even
        // if the result comes back at once.
        callback.invoke(Resource.loading())
        dataRepository
            .getEntityTypes()
            .apply {
                // The subscribe result is dropped inside apply; compositeDisposable is handed to
                // the wrapper along with baseView.
                subscribe(object : SingleCallbackWrapper<List<EntityTypeData>>(baseView, compositeDisposable){
                    override fun onSuccess(t: List<EntityTypeData>) {
                        callback.invoke(Resource.success(t))
                    }

                    override fun onApiError(t: ApiServiceException) {
                        callback.invoke(Resource.error(t))
                    }
                })
            }
    }

    fun fetchEntityResponse(entityTypeId: Int, venueId: Int, pagination: Int){
        // LiveData.value may only be set on the main thread, so this call and both callbacks below
        // must run on it.
        _entities.value = Resource.loading()
        dataRepository
            .getEntities(entityTypeId, venueId)
            .apply {
                // Each call adds a new subscription, and whichever answers last decides the final
                // value of _entities.
                subscribe(object : SingleCallbackWrapper<List<EntityInfo>>(baseView, compositeDisposable){
                    override fun onSuccess(t: List<EntityInfo>) {
                        _entities.value = Resource.success(t)
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _entities.value = Resource.error(t)
                    }
                })
            }
    }
}
