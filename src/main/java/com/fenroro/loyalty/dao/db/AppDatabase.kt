/*
 * Room database holding five entity tables, handed out through getInstance as one shared instance
 * per process. getInstance builds it lazily under double-checked locking and registers the 1→2
 * migration. destroyInstance drops the reference so the next call builds a new instance.
 */
package com.fenroro.loyalty.dao.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.fenroro.loyalty.application.MyApplication
import com.fenroro.loyalty.dao.model.config.AppConfig
import com.fenroro.loyalty.dao.model.user.Gender
import com.fenroro.loyalty.dao.model.user.MaritalStatus
import com.fenroro.loyalty.dao.model.user.MemberDetail
import com.fenroro.loyalty.dao.model.user.Salutation

@Database(
    entities = [AppConfig::class, MemberDetail::class, Gender::class, MaritalStatus::class, Salutation::class],
    version = MyApplication.DB_VERSION,
    exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun appDao(): AppDao

    abstract fun userDao(): UserDao

    companion object {

        /**
         * Volatile makes a reference written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Adds preferredVenueId with default 0 so existing member rows survive the upgrade;
         * without a registered migration, Room fails when opening a version 1 file.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ${DBConstants.TABLE_MEMBERS} ADD COLUMN preferredVenueId INTEGER DEFAULT 0")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // The outer check skips locking once the instance exists; the inner check stops two
            // waiting threads from both building it.
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, MyApplication.DB_NAME
                    ).addMigrations(MIGRATION_1_2).build()
                }
            }
            return INSTANCE as AppDatabase
        }

        @JvmStatic
        fun destroyInstance() {
            // This only clears the reference; it does not close the open database.
            INSTANCE = null
        }
    }
}
