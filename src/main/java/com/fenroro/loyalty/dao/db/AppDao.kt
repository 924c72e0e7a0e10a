/*
 * Room DAO for the single app config row and the user reference lists. Reads return RxJava Single
 * or Observable, so they run off the calling thread when subscribed.
 */
package com.fenroro.loyalty.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.dao.model.user.Salutation

import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface AppDao {

    /**
     * LIMIT 1 treats the table as a single row; the Observable emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM ${DBConstants.TABLE_APP_CONFIG} LIMIT 1")
    fun getObservableAppConfig(): Observable<AppConfig>

    @Query("SELECT * FROM ${DBConstants.TABLE_APP_CONFIG} LIMIT 1")
    fun getAppConfig(): Single<AppConfig>

    /**
     * IGNORE skips the insert when the primary key already exists and returns -1, so stored config
     * is never overwritten here.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun saveConfig(detail: AppConfig): Long

    /**
     * With a single id, IN works as equality; if no row matches, the Single fails instead of
     * emitting.
     */
    @Query("SELECT * FROM ${DBConstants.TABLE_APP_CONFIG} WHERE id IN (:id)")
    fun getAppConfigById(id: Int): Single<AppConfig>

    @Query("SELECT * FROM ${DBConstants.TABLE_GENDER}")
    fun getGenderList(): Single<List<Gender>>

    @Query("SELECT * FROM ${DBConstants.TABLE_MARITAL_STATUS}")
    fun getMaritalStatus(): Single<List<MaritalStatus>>

    @Query("SELECT * FROM ${DBConstants.TABLE_SALUTATIONS}")
    fun getSalutations(): Single<List<Salutation>>

}
