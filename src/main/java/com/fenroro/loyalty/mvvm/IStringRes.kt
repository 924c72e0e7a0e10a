/*
 * Looks up string resources by id, optionally with format arguments.
 */
package com.fenroro.loyalty.mvvm

interface IStringRes {

    fun getStringRes(resId: Int):String

    fun getStringRes(resId: Int, vararg formatArgs: Any?):String
}
