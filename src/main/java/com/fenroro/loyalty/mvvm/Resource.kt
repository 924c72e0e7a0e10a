/*
 * Pairs a result with its status: SUCCESS carries data, ERROR carries an ApiServiceException and
 * no data, and LOADING carries neither, each built through a companion factory. Equality and
 * hashing use status, exception and data together, so two loading resources compare equal.
 */
package com.fenroro.loyalty.mvvm

import com.fenroro.loyalty.network.ApiServiceException

/**
 * The Resource class describes the status of asynchronous data, where
data changes over time.
 */
class Resource<out T>(
        val status: Status,
        val data: T? = null,
        val exception: ApiServiceException? = null
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val resource = other as Resource<*>

        // Status is an enum, so comparing references matches equals.
        if (status !== resource.status) return false
        if (exception != resource.exception) return false
        // Null data equals only null data.
        return if (data != null) data == resource.data else resource.data == null
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (exception?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The exception is printed under the label message.
        return "Resource{" +
                "status=" + status +
                ", message='" + exception + '\'' +
                ", data=" + data +
                '}'
    }

    companion object {

        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data)
        }

        fun <T> error(exception: ApiServiceException): Resource<T> {
            return Resource(Status.ERROR, null, exception)
        }

        fun <T> loading(): Resource<T> {
            return Resource(Status.LOADING)
        }
    }
}
