/*
 * Builds one instance lazily with double-checked locking: the first call's argument creates it,
 * and later arguments are ignored.
 */
package com.fenroro.loyalty.helper

open class SingletonHolder<T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }

        return synchronized(this) {
            val rechecked = instance
            if (rechecked != null) {
                rechecked
            } else {
                val created = creator!!(arg)
                instance = created
                // The creator is dropped once used, so it is never run twice.
                creator = null
                created
            }
        }
    }
}
