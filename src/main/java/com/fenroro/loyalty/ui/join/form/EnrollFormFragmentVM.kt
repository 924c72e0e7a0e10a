/*
 * Loads the choice lists for the enrollment form: salutations come from the enums call and
 * countries from the countries call. Each list is published through read-only LiveData backed by a
 * private mutable holder. Both fetches report API failures into the same error LiveData, so an
 * observer cannot tell from the value alone which request failed.
 */
package com.fenroro.loyalty.ui.join.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.enums.EnumDataSet
import com.fenroro.loyalty.dao.model.user.Salutation
import com.fenroro.loyalty.helper.dialog.MasterData
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EnrollFormFragmentVM(
        var baseView: IBaseView,
        dataManager: IDataManager
) : BaseViewModel(dataManager) {

    //source
    private var _salutations = MutableLiveData<List<Salutation>>()
    /**
     * Exposes the mutable holder under its read-only type, so observers can watch the list but
     * cannot post to it.
     */
    var salutations: LiveData<List<Salutation>> = _salutations

    private val _nationality = MutableLiveData<List<MasterData>>()
    val nationality: LiveData<List<MasterData>>
        get() = _nationality

    private var _error = MutableLiveData<ApiServiceException>()
    var error: LiveData<ApiServiceException> = _error


    //functionality
    fun fetchSalutation() {
        // Runs the enums request on the IO scheduler and delivers the result on the main thread,
        // where LiveData.value may be set.
        dataRepository.getEnums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<EnumDataSet>(
                        baseView,
                        compositeDisposable
                ) {
                    override fun onSuccess(t: EnumDataSet) {
                        // A null salutation list becomes an empty list, so a successful fetch
                        // always gives observers a non-null list.
                        _salutations.value = t.salutations ?: emptyList()
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _error.value = t
                    }
                })
    }

    fun fetchNationality() {
        // No scheduler operators are applied here, so the callbacks run on whatever thread the
        // countries call emits on.
        dataRepository.getCountries()
                .subscribe(object : SingleCallbackWrapper<List<MasterData>>(
                        baseView,
                        compositeDisposable
                ) {
                    override fun onSuccess(t: List<MasterData>) {
                        _nationality.value = t
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _error.value = t
                    }
                })
    }
}
