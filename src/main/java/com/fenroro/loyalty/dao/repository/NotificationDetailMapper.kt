/*
 * Unwraps a notification detail response into its detail after calling calculateDuration on it; a
 * null detail is raised as an ApiServiceException with code 404 instead of returning null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.dao.model.notification.NotificationDetailResponse
import com.fenroro.loyalty.network.ApiServiceException

import io.reactivex.functions.Function

object NotificationDetailMapper : Function<NotificationDetailResponse, NotificationDetail> {
    override fun apply(t: NotificationDetailResponse): NotificationDetail {
        if (t.detail == null) throw ApiServiceException("Notification details not found", 404)
        t.detail!!.calculateDuration()
        return t.detail!!
    }
}
