package com.fenroro.loyalty.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object VMFactory {

    /**
     * Creates a factory that returns the view model supplied by [f].
     * @param f typed parameter that returns the view model
     * */
    fun <VM : ViewModel> viewModelFactory(f: () -> VM): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // Unchecked because f's result is not checked against aClass. Requesting a class
                // other than the one f builds fails with ClassCastException where the result is
                // used.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T = f() as T
            }

    // Same factory, called as VMFactory.create { } and VMFactory { }.
    fun <VM : ViewModel> create(f: () -> VM): ViewModelProvider.Factory = viewModelFactory(f)
    operator fun <VM : ViewModel> invoke(f: () -> VM): ViewModelProvider.Factory = viewModelFactory(f)
}
