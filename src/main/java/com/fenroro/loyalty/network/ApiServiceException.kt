package com.fenroro.loyalty.network

/**
 * The one error type callers see: a message to show and the HTTP status (0 for a local failure).
 */
class ApiServiceException(val errorMessage: String, val statusCode: Int) : Exception(errorMessage) {

    constructor(e: Exception, statusCode: Int) : this(e.message ?: "Something went wrong, Try again", statusCode)

    constructor() : this("Something went wrong, Try again", 500)
}
