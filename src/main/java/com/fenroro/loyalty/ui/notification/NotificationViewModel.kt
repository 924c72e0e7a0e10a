/*
 * Loads notifications through the data repository and publishes the results as LiveData for the
 * screen to observe. Each fetch subscribes a SingleCallbackWrapper built with the view and the
 * shared compositeDisposable. A success is written into that fetch's own private MutableLiveData,
 * while API errors from both fetches go to one errorMessage stream. Public fields are typed as
 * read-only LiveData.
 */
package com.fenroro.loyalty.ui.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.mvvm.BaseViewModel
import com.fenroro.loyalty.mvvm.IBaseView
import com.fenroro.loyalty.mvvm.IDataManager
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.SingleCallbackWrapper

/**
 * View model class for notifications
 */

class NotificationViewModel(
    var view: IBaseView,
    dataManager: IDataManager)
    : BaseViewModel(dataManager) {

    private val _notifications = MutableLiveData<List<NotificationDetail>>()
    var notifications: LiveData<List<NotificationDetail>> = _notifications

    private val _notification = MutableLiveData<NotificationDetail>()
    var notification: LiveData<NotificationDetail> = _notification

    /**
     * Both fetches write here, so this value alone does not tell an observer which request failed.
     */
    private val _errorMessage = MutableLiveData<String>()
    var errorMessage: LiveData<String> = _errorMessage

    fun fetchNotifications() {
        dataRepository.getNotifications()
            .subscribe(object : SingleCallbackWrapper<List<NotificationDetail>>(view, compositeDisposable) {
                override fun onSuccess(t: List<NotificationDetail>) {
                    // Setting value on LiveData must happen on the main thread, so this relies on
                    // the Single delivering its result there.
                    _notifications.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _errorMessage.value = t.errorMessage
                }
            })
    }

    fun fetchNotification(id: Int) {
        // Each call starts a new request, and notification holds whichever success arrives last.
        dataRepository.getNotification(id)
            .subscribe(object : SingleCallbackWrapper<NotificationDetail>(view, compositeDisposable) {
                override fun onSuccess(t: NotificationDetail) {
                    _notification.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _errorMessage.value = t.errorMessage
                }
            })
    }

}
