/*
 * Unwraps a guest response to its data block for an RxJava map step, and fails with
 * NullPointerException when data is null.
 */
package com.fenroro.loyalty.dao.repository

import com.fenroro.loyalty.dao.model.user.GuestResponse

import io.reactivex.functions.Function

object AuthenticateAppMapper : Function<GuestResponse, GuestResponse.Data> {

    override fun apply(it: GuestResponse): GuestResponse.Data {
        return it.data ?: throw NullPointerException("Token not found")
    }

}
