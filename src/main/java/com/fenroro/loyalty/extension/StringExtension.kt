/*
 * Joins a base URL (the receiver) with a path, inserting or dropping a slash at the join. It
 * returns urlPath unchanged when it starts with "http", and returns null for a null or empty path,
 * an empty base, or any exception.
 */
package com.fenroro.loyalty.extension

fun String.makeUrl(urlPath: String?): String? {
    return try {
        if (urlPath.isNullOrEmpty()) {
            null
        }else if (urlPath.startsWith("http")){
            urlPath
        } else {
            if (this.isEmpty()) {
                return null
            }
            var mainUrl = this
            var url = urlPath
            val isUseSlash = mainUrl.endsWith('/') && mainUrl.length > 1
            val isUrlPathUseSlash = url[0] == '/' && url.length > 1
            url = when {
                isUseSlash && isUrlPathUseSlash -> mainUrl.plus(url.subSequence(1, url.length))
                isUseSlash -> mainUrl.plus(url)
                isUrlPathUseSlash -> mainUrl.plus(url)
                else -> mainUrl.plus("/").plus(url)
            }
            url
        }
    } catch (e: Exception) {
        null
    }
}
