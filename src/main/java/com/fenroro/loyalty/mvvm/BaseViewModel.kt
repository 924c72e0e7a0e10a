/*
 * Base ViewModel holding the data manager, a repository built from it and a CompositeDisposable
 * that is disposed when the ViewModel is cleared, ending the subscriptions subclasses added to it.
 */
package com.fenroro.loyalty.mvvm

import androidx.lifecycle.ViewModel

import com.fenroro.loyalty.dao.repository.DataRepository

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(protected val dataManager: IDataManager) : ViewModel() {

    protected val compositeDisposable = CompositeDisposable()
    protected val dataRepository = DataRepository.getInstance(dataManager)

    override fun onCleared() {
        super.onCleared()
        if (!compositeDisposable.isDisposed)
            compositeDisposable.dispose()
    }
}
