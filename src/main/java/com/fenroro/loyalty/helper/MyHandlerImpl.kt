/*
 * Handles messages whose data bundle carries a response code. 401 and 403 force a logout, and 503
 * switches to offline mode with the bundle's message. Other codes go to the overridable
 * receiveMessage.
 */
package com.fenroro.loyalty.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.fenroro.loyalty.mvvm.ICredentialCallback

abstract class MyHandlerImpl(private val callback: ICredentialCallback?) : Handler.Callback {

    private var bundle: Bundle? = null
    protected var responseCode: Int = 0
        private set

    protected fun isSuccess(): Boolean {
        return bundle?.getBoolean("SUCCESS") ?: false
    }

    protected fun getMessage(): String {
        return bundle?.getString("MESSAGE", "Something went wrong, Try again")
            ?: "Something went wrong, Try again"
    }

    override fun handleMessage(msg: Message): Boolean {
        bundle = msg.data
        // Falls back to msg.what when the bundle has no response_code.
        responseCode = bundle?.getInt("response_code", msg.what) ?: 0
        when (responseCode) {
            401, 403 -> callback?.forceLogOut("Session expired. Please login again.")
            503 -> callback?.offlineMode(getMessage())
            else -> receiveMessage(msg)
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }

    protected open fun receiveMessage(msg : Message){

    }

}
