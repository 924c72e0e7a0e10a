/*
 * Receives either a loaded list or the ApiServiceException that stopped loading.
 */
package com.fenroro.loyalty.helper

import com.fenroro.loyalty.network.ApiServiceException

interface DataListCallback<T> {
    fun onSuccess(dataList: List<T>)
    fun onFailure(apiServiceException: ApiServiceException)
}
