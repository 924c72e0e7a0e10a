/*
 * Room's open helper for the five tables is built here. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, validates and opens the schema, and hands it to the configured
 * SQLite factory. The invalidation tracker watches the same five table names, and clearAllTables
 * empties them in one transaction. The two DAO getters each create their DAO lazily, once per
 * database instance, and share it with every caller.
 */
package com.fenroro.loyalty.dao.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenroro.loyalty.application.MyApplication;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The database Room.databaseBuilder loads for AppDatabase. Its tables carry exactly the columns
 * that AppDao_Impl and UserDao_Impl bind and read, keyed by id.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written into room_master_table on creation and passed to RoomOpenHelper as both the identity
   * and the legacy hash; Room compares the stored value on open to detect a schema that differs
   * from this code.
   */
  private static final String IDENTITY_HASH = "5c1f0e8d2b7a4c39a6e1d0f4b8c2e7a1";

  private static final String[] APP_CONFIG_COLUMNS = {"id", "name", "welcomeScreenImage", "joinAction", "whyJoin", "offlineImage", "status", "voucherLabel", "pointsLabel", "entitlementLabel", "logo", "tagline", "facebookLink", "twitterLink", "instagramLink", "primaryColor", "actionColor", "website", "email", "termsAndConditions", "contactNumber", "address", "taglineAr", "termsAndConditionsAr", "loginScreenImage", "formTitle", "webPageUrl", "nonMemberVoucherLabel", "nonMemberPointLabel", "nonMemberEntitlementLabel", "termsOfUse"};

  private static final String[] MEMBERS_COLUMNS = {"id", "salutationId", "firstName", "lastName", "qr", "email", "mobile", "address", "gender", "dateOfBirth", "jobTitle", "maritalStatus", "nationality", "countryId", "profilePicture", "profileStatus", "username", "preferredCommunicationMethod", "createdAt", "updatedAt", "membershipLevelId", "membershipCategoryId", "socialId", "source", "preferredVenueId", "genderText", "maritalStatusText", "countryText", "profileStatusText", "salutationText", "nationalityText"};

  /**
   * Shared by the three lookup tables, gender, marital_status and salutations.
   */
  private static final String[] LOOKUP_COLUMNS = {"id", "name"};

  /**
   * volatile so that the unsynchronised first check in appDao sees a fully built DAO written by
   * another thread.
   */
  private volatile AppDao _appDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries the schema version; RoomOpenHelper decides from it whether to create,
    // migrate or open the file, and calls the methods below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(MyApplication.DB_VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_config` (`id` INTEGER, `name` TEXT, `welcomeScreenImage` TEXT, `joinAction` TEXT, `whyJoin` TEXT, `offlineImage` TEXT, `status` INTEGER, `voucherLabel` TEXT, `pointsLabel` TEXT, `entitlementLabel` TEXT, `logo` TEXT, `tagline` TEXT, `facebookLink` TEXT, `twitterLink` TEXT, `instagramLink` TEXT, `primaryColor` TEXT, `actionColor` TEXT, `website` TEXT, `email` TEXT, `termsAndConditions` TEXT, `contactNumber` TEXT, `address` TEXT, `taglineAr` TEXT, `termsAndConditionsAr` TEXT, `loginScreenImage` TEXT, `formTitle` TEXT, `webPageUrl` TEXT, `nonMemberVoucherLabel` TEXT, `nonMemberPointLabel` TEXT, `nonMemberEntitlementLabel` TEXT, `termsOfUse` TEXT, PRIMARY KEY(`id`))");
        // id is declared INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and an insert
        // with a null id is given a fresh one; preferredVenueId alone has a default, so an insert
        // that omits it stores 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` INTEGER, `salutationId` INTEGER, `firstName` TEXT, `lastName` TEXT, `qr` TEXT, `email` TEXT, `mobile` TEXT, `address` TEXT, `gender` INTEGER, `dateOfBirth` TEXT, `jobTitle` TEXT, `maritalStatus` INTEGER, `nationality` INTEGER, `countryId` INTEGER, `profilePicture` TEXT, `profileStatus` TEXT, `username` TEXT, `preferredCommunicationMethod` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `membershipLevelId` INTEGER, `membershipCategoryId` INTEGER, `socialId` TEXT, `source` TEXT, `preferredVenueId` INTEGER DEFAULT 0, `genderText` TEXT, `maritalStatusText` TEXT, `countryText` TEXT, `profileStatusText` TEXT, `salutationText` TEXT, `nationalityText` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gender` (`id` INTEGER, `name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `marital_status` (`id` INTEGER, `name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `salutations` (`id` INTEGER, `name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `app_config`");
        _db.execSQL("DROP TABLE IF EXISTS `members`");
        _db.execSQL("DROP TABLE IF EXISTS `gender`");
        _db.execSQL("DROP TABLE IF EXISTS `marital_status`");
        _db.execSQL("DROP TABLE IF EXISTS `salutations`");
        // Runs after the tables are gone, so callbacks see an empty schema before createAllTables
        // rebuilds it.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker starts, since the tracker works through the
        // open database; the callbacks then run on a fully initialised instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * After a migration every table must hold at least the columns the DAOs read, or Room
       * refuses to open the file.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final String[] _tables = {"app_config", "members", "gender", "marital_status", "salutations"};
        final String[][] _columns = {APP_CONFIG_COLUMNS, MEMBERS_COLUMNS, LOOKUP_COLUMNS, LOOKUP_COLUMNS, LOOKUP_COLUMNS};
        // Stops at the first table that lacks a column and reports its expected and found names.
        // Only names are compared, and extra columns pass; members without socialId fails even if
        // every other column exists.
        for (int _i = 0; _i < _tables.length; _i++) {
          final TableInfo _existing = TableInfo.read(_db, _tables[_i]);
          final Set<String> _expected = new HashSet<String>(Arrays.asList(_columns[_i]));
          if (!_existing.columns.keySet().containsAll(_expected)) {
            return new RoomOpenHelper.ValidationResult(false, _tables[_i] + "\n Expected columns: " + _expected + "\n Found:" + _existing.columns.keySet());
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The SQLite helper takes the file name from the Room configuration and routes create, upgrade
    // and open events to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are matched by these table names, so a table left out here would never notify the
    // queries that read it.
    return new InvalidationTracker(this, "app_config", "members", "gender", "marital_status", "salutations");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM are blocking disk work, so calls on the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction, so either all five tables are emptied or, if a DELETE throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_config`");
      _db.execSQL("DELETE FROM `members`");
      _db.execSQL("DELETE FROM `gender`");
      _db.execSQL("DELETE FROM `marital_status`");
      _db.execSQL("DELETE FROM `salutations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves logged pages into the main file so that VACUUM can reclaim
      // their space; VACUUM is skipped inside an enclosing transaction because SQLite refuses to
      // run it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppDao appDao() {
    if (_appDao != null) {
      return _appDao;
    }
    // Double-checked: the second check under the lock stops two threads that both saw null from
    // each creating a DAO.
    synchronized (this) {
      if (_appDao == null) {
        _appDao = new AppDao_Impl(this);
      }
      return _appDao;
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    }
    synchronized (this) {
      if (_userDao == null) {
        _userDao = new UserDao_Impl(this);
      }
      return _userDao;
    }
  }
}
