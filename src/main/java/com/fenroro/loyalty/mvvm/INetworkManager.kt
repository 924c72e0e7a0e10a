/*
 * Reports whether the device currently has a network connection.
 */
package com.fenroro.loyalty.mvvm

interface INetworkManager {

    fun isNetworkConnected():Boolean
}
