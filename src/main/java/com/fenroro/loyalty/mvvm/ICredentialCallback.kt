/*
 * Callbacks to force a logout or switch to offline mode, each with a message.
 */
package com.fenroro.loyalty.mvvm

interface ICredentialCallback {

    fun forceLogOut(message: String)

    fun offlineMode(message: String)
}
