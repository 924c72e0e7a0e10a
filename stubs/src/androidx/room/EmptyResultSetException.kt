// A stand-in for room-rxjava2's androidx.room.EmptyResultSetException, because Maven Central serves no room-rxjava2.
package androidx.room

/**
 * Raised when a query behind a Single finds no row to return.
 */
class EmptyResultSetException(message: String) : RuntimeException(message)
