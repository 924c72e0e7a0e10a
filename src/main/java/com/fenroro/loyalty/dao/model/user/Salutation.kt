/*
 * Holds a salutation's id and name, and either may be null.
 */
package com.fenroro.loyalty.dao.model.user

data class Salutation(var id: Int?, var name: String?)
