/*
 * Declares the notification-detail MVP contract: the View receives a loaded detail, and the
 * Presenter fetches a detail by id and updates read status by inbox id.
 */
package com.fenroro.loyalty.ui.notification.detail

import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.helper.mvp.IBasePresenter
import com.fenroro.loyalty.mvvm.IBaseView

interface NotificationDetailContract {

    interface View: IBaseView {

        fun onBindNotificationDetail(detail: NotificationDetail)

    }

    interface Presenter: IBasePresenter<NotificationDetailContract.View> {

        fun fetchNotificationDetail(id: Int)

        fun updateReadStatus(inboxId: Int)

    }

}
