package com.fenroro.loyalty.dao.repository

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenroro.loyalty.network.ApiServiceException
import com.fenroro.loyalty.network.ApiValidationUtil

class ValidationFailureListener(private val failure: (ApiServiceException) -> Unit) : OnFailureListener {
    /**
     * The raw exception is recorded before it is converted. The callback only receives the
     * converted value.
     */
    override fun onFailure(e: Exception) {
        //sending exception to firebase crashlytics
        FirebaseCrashlytics.getInstance().recordException(e)
        //call actual failure callback and pass the transformed exception
        failure(ApiValidationUtil.validateApiException(e))
    }
}
