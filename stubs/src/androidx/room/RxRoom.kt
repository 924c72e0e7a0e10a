// A stand-in for room-rxjava2's androidx.room.RxRoom, because Maven Central serves no room-rxjava2.
package androidx.room

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

object RxRoom {

    /**
     * Runs the query on the subscribing thread each time the Single is subscribed. A null result
     * fails the Single with EmptyResultSetException, since RxJava streams carry no null.
     */
    @JvmStatic
    fun <T : Any> createSingle(callable: Callable<out T?>): Single<T> = Single.create { emitter ->
        try {
            val result = callable.call()
            if (result == null) {
                emitter.tryOnError(EmptyResultSetException("Query returned empty result set"))
            } else {
                emitter.onSuccess(result)
            }
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }

    /**
     * Runs the query on the database's executor when subscribed and again each time Room's
     * InvalidationTracker reports a change to one of the tables. Null results are skipped.
     */
    @JvmStatic
    fun <T : Any> createObservable(
        database: RoomDatabase,
        inTransaction: Boolean,
        tableNames: Array<String>,
        callable: Callable<out T?>
    ): Observable<T> {
        val executor = if (inTransaction) database.transactionExecutor else database.queryExecutor
        val scheduler = Schedulers.from(executor)
        val query = Maybe.fromCallable<T>(callable)
        val changes = Observable.create<Any> { emitter ->
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: Set<String>) {
                    emitter.onNext(tables)
                }
            }
            database.invalidationTracker.addObserver(observer)
            emitter.setDisposable(Disposables.fromAction {
                database.invalidationTracker.removeObserver(observer)
            })
            emitter.onNext(tableNames)
        }
        return changes.subscribeOn(scheduler)
            .unsubscribeOn(scheduler)
            .observeOn(scheduler)
            .flatMapMaybe { query }
    }
}
