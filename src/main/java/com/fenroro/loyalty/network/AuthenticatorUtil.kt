package com.fenroro.loyalty.network

import okhttp3.Response

object AuthenticatorUtil {

    /**
     * Counts this response and the ones before it in the retry chain.
     */
    fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse()
        while (prior != null) {
            count++
            prior = prior.priorResponse()
        }
        return count
    }
}
