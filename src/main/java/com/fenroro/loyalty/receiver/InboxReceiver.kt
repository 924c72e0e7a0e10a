package com.fenroro.loyalty.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Passes every broadcast it is registered for on to the listener, so an open inbox can refetch.
 */
class InboxReceiver(private val listener: INotificationRefreshListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        listener.refreshInbox(intent)
    }

    interface INotificationRefreshListener {
        fun refreshInbox(intent: Intent)
    }
}
