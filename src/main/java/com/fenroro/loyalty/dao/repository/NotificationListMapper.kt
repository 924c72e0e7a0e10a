/*
 * Unwraps a notification list response, calling calculateDuration on every item before returning
 * that same list.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.notification.NotificationDetail
import com.fenroro.loyalty.dao.model.notification.NotificationResponse

import io.reactivex.functions.Function

object NotificationListMapper : Function<NotificationResponse, List<NotificationDetail>> {
    override fun apply(t: NotificationResponse): List<NotificationDetail> {
        // A null or empty data list skips the chain and yields a new empty list.
        t.data?.takeIf {
            it.isNotEmpty()
        }?.apply {
            forEach {
                it.calculateDuration()
            }
        }?.run {
            return this
        }
        return emptyList()
    }
}
