/*
 * Fetches the program list from the data repository and exposes the result and API errors as two
 * LiveData streams for the screen to observe. Each fetchPrograms call subscribes once, with
 * success setting the list stream and API errors setting the error stream.
 */
package com.fenroro.loyalty.ui.join.program.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroro.loyalty.dao.model.program.AllProgramResponse
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

class AllProgramViewModel(private val view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private var _list: MutableLiveData<AllProgramResponse> = MutableLiveData()
    /**
     * The public stream is typed read-only over the private mutable one, so only this class can
     * post values.
     */
    var list: LiveData<AllProgramResponse> = _list

    private var _error: MutableLiveData<ApiServiceException> = MutableLiveData()
    var error: LiveData<ApiServiceException> = _error

    fun fetchPrograms() {
        dataRepository
                .getPrograms()
                .subscribe(object : SingleCallbackWrapper<AllProgramResponse>(view, compositeDisposable) {
                    override fun onSuccess(t: AllProgramResponse) {
                        _list.value = t
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _error.value = t
                    }
                })
    }
}
