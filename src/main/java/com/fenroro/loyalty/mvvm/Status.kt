/*
 * The three states a Resource can report.
 */
package com.fenroro.loyalty.mvvm

enum class Status{
    SUCCESS,
    ERROR,
    LOADING
}
