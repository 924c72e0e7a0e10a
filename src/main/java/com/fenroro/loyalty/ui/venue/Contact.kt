/*
 * One contact row: action id, display text and drawable resource id.
 */
package com.fenroro.loyalty.ui.venue

data class Contact(
    val id:Int,
    val name:String,
    val thumbnail:Int
)
