/*
 * Lifecycle contract letting a presenter track whether its view V is attached.
 */
package com.fenroro.loyalty.helper.mvp

interface IBasePresenter<V> {
    fun onViewAttached(view: V)
    fun onViewDestroy()
    fun isViewAttached(): Boolean
}
