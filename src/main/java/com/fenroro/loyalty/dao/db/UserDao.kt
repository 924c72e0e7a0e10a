/*
 * Room DAO for the member record and for inserting gender, marital status and salutation rows. It
 * mixes blocking calls (inserts, clearRecords, getMemberIds, memberDetail) with RxJava reads, so
 * the blocking ones need a background thread.
 */
package com.fenroro.loyalty.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.Salutation

import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface UserDao {

    /**
     * Plain Insert uses the ABORT strategy, so inserting an existing primary key throws.
     */
    @Insert
    fun saveMemberDetail(memberDetail: MemberDetail)

    /**
     * This is a synchronous query that returns null when the members table is empty.
     */
    @get:Query("SELECT * FROM ${DBConstants.TABLE_MEMBERS} LIMIT 1")
    val memberDetail: MemberDetail?

    @Query("DELETE FROM ${DBConstants.TABLE_MEMBERS}")
    fun clearRecords()

    @Query("SELECT id FROM ${DBConstants.TABLE_MEMBERS}")
    fun getMemberIds(): MutableList<Int>


    /**
     * In SQLite, concatenating NULL gives NULL, so a missing first or last name nulls the whole
     * result. The Observable re-emits whenever the members table changes.
     */
    @Query("SELECT (firstName || \" \" || lastName) AS FullName FROM ${DBConstants.TABLE_MEMBERS} LIMIT 1")
    fun getMemberName(): Observable<String>


    @Query("SELECT id FROM ${DBConstants.TABLE_MEMBERS} WHERE id IN (:id)")
    fun getMemberId(id: Int): Single<Int>

    @Insert
    fun saveGender(gender: Gender)

    @Insert
    fun saveMaritalStatus(maritalStatus: MaritalStatus)

    @Insert
    fun saveSalutation(salutation: Salutation)

    /**
     * Returns the number of rows updated, 0 when no row has a matching primary key.
     */
    @Update
    fun updateMemberDetail(memberDetail: MemberDetail): Int

    @Query("SELECT * FROM ${DBConstants.TABLE_MEMBERS} LIMIT 1")
    fun getMemberProfile(): Single<MemberDetail>
}
