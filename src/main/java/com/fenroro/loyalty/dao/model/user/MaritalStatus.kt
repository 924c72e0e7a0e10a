/*
 * Plain id-and-name pair for a marital status option; both values nullable.
 */
package com.fenroro.loyalty.dao.model.user

data class MaritalStatus(
    var id: Int?,
    var name: String?
)
