/*
 * Turns failed HTTP calls into an ApiServiceException that carries a user-facing message and the
 * status code. validateApiResponse works on a Retrofit Response, and validateApiErrorResponse
 * works on a status code plus an error body already read into a string. validateApiException maps
 * any thrown exception, passing an HttpException back through validateApiResponse. Error bodies
 * are parsed as ErrorResponse, or as ApiError for 422, and a failed parse falls back to a fixed or
 * caller-supplied message. On 401 and 403 the optional ICredentialCallback is told to force a
 * logout before the throw, and on 503 the string variant also calls offlineMode.
 */
package com.fenroro.loyalty.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.fenroro.loyalty.dao.model.ApiError
import com.fenroro.loyalty.dao.model.ErrorResponse
import com.fenroro.loyalty.mvvm.ICredentialCallback
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import retrofit2.Response

object ApiValidationUtil {

    /**
     * Returns normally only for 200 or 201 with a non-null body. Every other case throws
     * ApiServiceException with the response code. Codes not listed here, such as 204 or 404, fall
     * into else and read the error body.
     */
    fun <T> validateApiResponse(
        response: Response<T>,
        defaultMessage: String = "Something went wrong, Try again",
        credential: ICredentialCallback? = null
    ) {
        val code = response.code()
        when (code) {
            200, 201 -> {
                if (response.body() == null) {
                    throw ApiServiceException("Something went wrong, Try again - $code", code)
                }
            }

            // A message parsed from the error body replaces the session text when present. A
            // missing or unreadable body is swallowed, so the logout still happens with the
            // default text.
            401, 403 -> {
                var result = "Session expired. Please login again."
                try {
                    val message = GsonBuilder().create()
                        .fromJson(response.errorBody()?.string(), ErrorResponse::class.java).message
                    if (message != null) result = message
                } catch (e: Exception) {
                }
                credential?.forceLogOut(result)
                throw ApiServiceException(result, code)
            }

            405 -> throw ApiServiceException("Invalid Request", code)
            
            503 -> {
                // The throw inside this try is caught by the catch below, so the is-check rethrows
                // it unchanged. Only parse failures, including a null body that makes the .message
                // access fail, get the fixed text.
                try {
                    val message = GsonBuilder().create()
                        .fromJson(response.errorBody()?.string(), ErrorResponse::class.java).message
                    throw ApiServiceException(
                        message ?: "App status is in-active, Contact administrator",
                        code
                    )
                } catch (e: Exception) {
                   if(e is ApiServiceException) throw e
                    throw ApiServiceException("App status is in-active, Contact administrator", code)
                }
            }

            400 -> throw ApiServiceException("App status is in-active, Contact administrator", code)

            500 -> throw ApiServiceException("Something went wrong, Try again", code)

            // Example: a body of {"errors":{"email":["Email taken"]}} yields "Email taken". An
            // empty errors map makes first() throw, so the inner catch uses the top-level message
            // instead. A null errors map leaves the generic text.
            422 -> {
                try {
                    val apiError =
                        Gson().fromJson(response.errorBody()?.string(), ApiError::class.java)
                    var message = "Something went wrong, Try again"
                    try {
                        apiError.errors?.entries?.first()?.value?.first()?.let { message = it }
                    } catch (e: Exception) {
                        apiError.message?.let { message = it }
                    }
                    throw ApiServiceException(message, code)
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    throw ApiServiceException(defaultMessage, code)
                }
            }

            else -> {
                try {
                    // string() reads the body once. A null body skips parsing and uses
                    // defaultMessage.
                    val errorBody = response.errorBody()?.string()
                    if (errorBody != null) {
                        val message = Gson().fromJson(errorBody, ErrorResponse::class.java).message
                        throw ApiServiceException(message ?: defaultMessage, code)
                    } else {
                        throw ApiServiceException(
                            defaultMessage,
                            code
                        )
                    }
                } catch (e: Exception) {
                    if (e is ApiServiceException)throw e
                    throw ApiServiceException(defaultMessage, code)
                }
            }
        }
    }

    /**
     * Applies the same mapping as validateApiResponse, but to a status code and a body string.
     * Every branch throws, so callers get the result only through the thrown ApiServiceException.
     */
    fun validateApiErrorResponse(
        responseCode: Int,
        response: String?,
        defaultMessage: String = "Something went wrong, Try again",
        credential: ICredentialCallback? = null
    ) {
        when (responseCode) {
            401 -> {
                var message = "Session expired. Please login again."
                try {
                    val msg = GsonBuilder().create()
                        .fromJson(response, ErrorResponse::class.java).message
                    if (msg != null) message = msg
                } catch (e: Exception) {
                }
                credential?.forceLogOut(message)
                throw ApiServiceException(message, responseCode)
            }

            // Unlike 401, this triggers the logout with the fixed text before the body is parsed.
            // The parsed message is used only for the thrown exception.
            403 -> {
                val message = "Session expired. Please login again."
                credential?.forceLogOut(message)
                val msg = getErrorResponseMessage(response);
                throw ApiServiceException(msg ?: message, responseCode)
            }

            405 -> throw ApiServiceException("Invalid Request", responseCode)

            500 -> throw ApiServiceException("Something went wrong, Try again", responseCode)

            // offlineMode gets the same message that is thrown. If it throws, the catch replaces
            // its error with the fixed in-active text.
            503 -> {
                try {
                    val errorResponse = GsonBuilder().create()
                        .fromJson(response, ErrorResponse::class.java)
                    if (credential != null) {
                        credential.offlineMode(
                            errorResponse.message ?: "App status is in-active, Contact administrator"
                        )
                    }
                    throw ApiServiceException(
                        errorResponse.message ?: "App status is in-active, Contact administrator",
                        responseCode
                    )
                } catch (e: Exception) {
                    if(e is ApiServiceException) throw e
                    throw ApiServiceException("App status is in-active, Contact administrator", responseCode)
                }
            }

            400 -> throw ApiServiceException("App status is in-active, Contact administrator", responseCode)

            422 -> {
                try {
                    val apiError = Gson().fromJson(response, ApiError::class.java)
                    var message = "Something went wrong, Try again"
                    try {
                        apiError.errors?.entries?.first()?.value?.first()?.let { message = it }
                    } catch (e: Exception) {
                        apiError.message?.let { message = it }
                    }
                    throw ApiServiceException(message, responseCode)
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    throw ApiServiceException(defaultMessage, responseCode)
                }
            }

            else -> {
                try {
                    if (response != null) {
                        val message = Gson().fromJson(response, ErrorResponse::class.java).message
                        throw ApiServiceException(message ?: defaultMessage, responseCode)
                    } else {
                        throw ApiServiceException(
                            defaultMessage,
                            responseCode
                        )
                    }
                } catch (e: Exception) {
                    if(e is ApiServiceException) throw e
                    throw ApiServiceException(defaultMessage, responseCode)
                }
            }
        }
    }

    /**
     * Returns the message field of an ErrorResponse body. Returns null when the body is null,
     * cannot be parsed or has no message.
     */
    private fun getErrorResponseMessage(response: String?): String? {
        try {
            if (response != null) {
                return  GsonBuilder().create().fromJson(response, ErrorResponse::class.java).message
            }
        }catch (e: Exception){}
        return null
    }

    /**
     * Returns the mapped exception rather than throwing it. For an HttpException,
     * validateApiResponse is called without a credential, so no logout happens here, and its
     * thrown message is kept with the HTTP code. The other branches give fixed texts:
     * NullPointerException maps to 404 and network failures map to 500.
     */
    fun validateApiException(
        e: Exception,
        defaultMessage: String = "Something went wrong, Try again",
        defaultStatusCode: Int = 500
    ): ApiServiceException {
        when (e) {
            is HttpException -> {
                try {
                    validateApiResponse(e.response() as Response<*>)
                } catch (ex: Exception) {
                    return ApiServiceException(
                        ex.message ?: "Something went wrong, Try again",
                        e.code()
                    )
                }
            }
            is NullPointerException -> return ApiServiceException(
                defaultMessage,
                404
            )
            is ConnectException -> return ApiServiceException(
                "Could not connect to the internet. Please check your network.",
                500
            )

            is SocketException, is UnknownHostException -> return ApiServiceException(
                "Could not connect to the internet. Please check your network.",
                500
            )
            is SocketTimeoutException -> return ApiServiceException(
                "Connection Timeout, Try Again",
                500
            )
        }
        // Reached for exception types not listed above, or if validateApiResponse did not throw.
        // An ApiServiceException passes through as it is; anything else gets defaultMessage and
        // defaultStatusCode.
        return when (e) {
            is ApiServiceException -> e
            else -> {
                ApiServiceException(defaultMessage, defaultStatusCode)
            }
        }
    }
}
