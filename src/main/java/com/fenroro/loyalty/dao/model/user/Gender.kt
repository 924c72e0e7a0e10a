/*
 * Plain id-and-name pair for a gender option; both values nullable.
 */
package com.fenroro.loyalty.dao.model.user

data class Gender(

    var id: Int?,

    var name: String?

)
