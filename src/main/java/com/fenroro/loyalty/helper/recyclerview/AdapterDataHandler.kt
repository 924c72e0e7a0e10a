package com.fenroro.loyalty.helper.recyclerview

/**
 * The list operations every adapter offers on the items it shows.
 */
interface AdapterDataHandler<T> {

    fun addItem(t: T)

    fun addItemAt(position: Int, t: T)

    fun addItems(tList: List<T>)

    fun addAllItem(tList: List<T>)

    fun getItem(position: Int): T?

    fun getItems(): List<T?>

    fun removeAll()

    fun removeItemAt(position: Int)

    fun removeItem(t: T)
}
