/*
 * Declares the calls a notification screen exposes: loading and refresh state, snackbar messages,
 * binding a notification list, and empty-state visibility with a response code.
 */
package com.fenroro.loyalty.ui.notification

import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.mvvm.IBaseView

interface NotificationContract {

    interface View : IBaseView {
        fun setLoading(loading: Boolean)
        fun swipeRefreshing(refreshing: Boolean)
        fun showSnackBarMessage(message: String)
        fun onBindData(list: MutableList<NotificationDetail>)
        fun emptyStateVisibility(responseCode: Int)
    }

}
