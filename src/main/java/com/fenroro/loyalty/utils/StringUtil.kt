/*
 * Joins a base URL and a path into one URL so that exactly one slash separates them. Absolute
 * "http" paths are returned as they are, and null or empty input gives null.
 */
package com.fenroro.loyalty.utils

object StringUtil {

    /**
     * base url + imageUrl
     */
    fun makeUrl(url: String): String? {
        if (url.isEmpty()) {
            return null
        }
        // Prefixes the Retrofit BASE_URL, so an empty url returns null rather than the bare base.
        return getUrl(com.fenroro.loyalty.network.ApiRetrofit.BASE_URL, url)
    }

    fun getUrl(baseUrl: String?, urlPath: String?): String? {
        try {
            if (urlPath == null || urlPath.isEmpty()) {
                return null
            }

            // Also matches "https", so absolute URLs ignore baseUrl entirely.
            if (urlPath.startsWith("http")) {
                return urlPath
            }

            if (baseUrl == null || baseUrl.isEmpty()) {
                return null
            }

            // The length checks mean a base or path consisting only of "/" is not counted as
            // having a slash.
            val baseEndWithSplit = baseUrl[baseUrl.length - 1] == '/'
            val baseCounter: Boolean = baseUrl.length > 1
            val endWithSplit = baseEndWithSplit && baseCounter

            val pathStartWithSplit = urlPath[0] == '/'
            val pathCounter: Boolean = urlPath.length > 1
            val startWithSplit = pathStartWithSplit && pathCounter


            return if (endWithSplit) {// baseUrl ends with '/'
                if (startWithSplit) {//urlPath头部带'/'
                    //去掉多余"//"
                    baseUrl + urlPath.subSequence(1, urlPath.length)
                } else {
                    baseUrl + urlPath
                }
            } else {
                // baseUrl does not end with '/'
                if (startWithSplit) {
                    baseUrl + urlPath
                } else {
                    baseUrl + "/" + urlPath
                }
            }
        } catch (ex: java.lang.Exception) {
        }
        return null
    }
}
