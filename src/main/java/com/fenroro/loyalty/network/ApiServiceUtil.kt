/*
 * Makes StringUtil usable under the name ApiServiceUtil; the alias adds no behaviour.
 */
package com.fenroro.loyalty.network

typealias ApiServiceUtil = com.fenroro.loyalty.utils.StringUtil
