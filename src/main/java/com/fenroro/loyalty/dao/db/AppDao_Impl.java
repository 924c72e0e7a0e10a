/*
 * Stores and reads the app's single configuration row and three id/name lookup lists (gender,
 * salutations, marital status) through Room on top of SQLite. Writes go through saveConfig, which
 * runs one INSERT OR REPLACE inside a transaction on the caller's thread, using an insertion
 * adapter built once in the constructor. Reads return RxJava types whose Callable runs the query
 * each time a subscriber arrives: it maps every column by name into positional constructor
 * arguments, and it closes the cursor before returning. Each read method takes a pooled
 * RoomSQLiteQuery when it is called and gives the query back only when its Callable is finalized.
 * The observable config read also re-runs after any write to app_config, including one made by
 * saveConfig.
 */
package com.fenroro.loyalty.dao.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenroro.loyalty.dao.model.config.AppConfig;
import com.fenroro.loyalty.dao.model.user.Gender;
import com.fenroro.loyalty.dao.model.user.MaritalStatus;
import com.fenroro.loyalty.dao.model.user.Salutation;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements AppDao against one RoomDatabase passed in at construction. The database field and the
 * insertion adapter are the only state, and every method shares them. The read methods keep no
 * state between calls beyond the statement that each Callable captures.
 */
@SuppressWarnings("unchecked")
public final class AppDao_Impl implements AppDao {
  /**
   * Database that every query Callable, the insertion adapter and the saveConfig transaction all
   * run against. The anonymous Callables capture it, so it must stay open for as long as any
   * returned Single or Observable can still be subscribed.
   */
  private final RoomDatabase db;

  /**
   * Created once per DAO and reused on each saveConfig. Room's insertion adapter keeps its
   * compiled statement and rebinds it per insert, so the SQL text and the bind indexes below must
   * stay in step.
   */
  private final EntityInsertionAdapter<AppConfig> insertionAdapter;

  /**
   * Only stores the database and builds the adapter. No query runs here, and the database is not
   * touched until a method is called.
   */
  public AppDao_Impl(RoomDatabase db) {
    this.db = db;
    // The adapter needs exactly two things: the SQL to compile, and a bind routine that fills that
    // SQL's placeholders from an AppConfig.
    this.insertionAdapter = new EntityInsertionAdapter<AppConfig>(db) {
      @Override
      public String createQuery() {
        // The column list and the 31 placeholders are positional. The Nth column takes the Nth
        // bind index in bind below, so adding, removing or reordering a column means changing this
        // string, the bind routine, all three config readers and the AppConfig constructor
        // together. OR REPLACE means that when the new row clashes with an existing row on a
        // unique or primary key, SQLite deletes the old row and inserts this one, so the old row
        // is replaced rather than the insert failing.
        return "INSERT OR REPLACE INTO `app_config` (`id`,`name`,`welcomeScreenImage`,`joinAction`,`whyJoin`,`offlineImage`,`status`,`voucherLabel`,`pointsLabel`,`entitlementLabel`,`logo`,`tagline`,`facebookLink`,`twitterLink`,`instagramLink`,`primaryColor`,`actionColor`,`website`,`email`,`termsAndConditions`,`contactNumber`,`address`,`taglineAr`,`termsAndConditionsAr`,`loginScreenImage`,`formTitle`,`webPageUrl`,`nonMemberVoucherLabel`,`nonMemberPointLabel`,`nonMemberEntitlementLabel`,`termsOfUse`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfig value) {
        // A null id is bound as SQL NULL. Unboxing it for bindLong would throw a
        // NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          // The boxed id is unboxed and widened to long, because bindLong is the only integer
          // binder. An id of 7 is stored as the integer 7.
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getWelcomeScreenImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWelcomeScreenImage());
        }
        if (value.getJoinAction() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJoinAction());
        }
        if (value.getWhyJoin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWhyJoin());
        }
        if (value.getOfflineImage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOfflineImage());
        }
        // status is the only numeric column besides id, so it follows the same null check and
        // bindLong path. All the other properties are bound as text.
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getStatus());
        }
        if (value.getVoucherLabel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVoucherLabel());
        }
        if (value.getPointsLabel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPointsLabel());
        }
        if (value.getEntitlementLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEntitlementLabel());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLogo());
        }
        // The string columns from here to the end use the identical pattern. Only the 1-based
        // index and the getter change, and each index must match its column's position in the
        // INSERT column list.
        if (value.getTagline() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTagline());
        }
        if (value.getFacebookLink() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFacebookLink());
        }
        if (value.getTwitterLink() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTwitterLink());
        }
        if (value.getInstagramLink() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getInstagramLink());
        }
        if (value.getPrimaryColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPrimaryColor());
        }
        if (value.getActionColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getActionColor());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getWebsite());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getEmail());
        }
        if (value.getTermsAndConditions() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTermsAndConditions());
        }
        if (value.getContactNumber() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getContactNumber());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAddress());
        }
        // Index 23 is taglineAr, placed between address and termsAndConditionsAr exactly as in the
        // column list above.
        if (value.getTaglineAr() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTaglineAr());
        }
        if (value.getTermsAndConditionsAr() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getTermsAndConditionsAr());
        }
        if (value.getLoginScreenImage() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getLoginScreenImage());
        }
        if (value.getFormTitle() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFormTitle());
        }
        if (value.getWebPageUrl() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getWebPageUrl());
        }
        if (value.getNonMemberVoucherLabel() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getNonMemberVoucherLabel());
        }
        if (value.getNonMemberPointLabel() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getNonMemberPointLabel());
        }
        if (value.getNonMemberEntitlementLabel() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getNonMemberEntitlementLabel());
        }
        // Index 31 is the last placeholder and the last column, termsOfUse. A 32nd column would
        // need a new placeholder in the SQL as well as a new bind here.
        if (value.getTermsOfUse() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getTermsOfUse());
        }
      }
    };
  }

  /**
   * Runs synchronously on the caller's thread and returns the row id that SQLite reports for the
   * inserted row. This differs from the read methods, which defer their work until subscription.
   */
  @Override
  public long saveConfig(AppConfig appConfig) {
    // Room's guard against starting this blocking transaction while a suspending transaction is
    // already in progress on the same database. It throws instead of letting the two nest.
    db.assertNotSuspendingTransaction();
    // The insert runs inside an explicit transaction, so the write is committed only when the
    // success flag is set.
    db.beginTransaction();
    try {
      // Binds every column of appConfig and executes the shared statement. A constraint error or
      // other SQLite failure throws from here, before the success flag is set.
      long _result = insertionAdapter.insertAndReturnId(appConfig);
      // Marks the transaction to commit. If the insert above threw, this line is skipped and
      // endTransaction rolls the change back.
      db.setTransactionSuccessful();
      // The value is returned from inside try, but finally still runs endTransaction first, so the
      // row is committed before the caller sees the id.
      return _result;
    } finally {
      // Always ends the transaction, whether the insert succeeded or failed. Otherwise the
      // database would stay inside an open transaction.
      db.endTransaction();
    }
  }

  /**
   * Single that emits the first config row, or fails with EmptyResultSetException when the table
   * holds no rows.
   */
  @Override
  public Single<AppConfig> getAppConfig() {
    // LIMIT 1 has no ORDER BY, so if app_config holds more than one row, SQLite returns whichever
    // row its scan reaches first.
    final String _sql = "SELECT * FROM app_config LIMIT 1";
    // Takes a statement with zero bind arguments from Room's shared pool when this method is
    // called, not when the Single is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs this Callable once per subscription. A returned value becomes onSuccess, and a
    // thrown exception becomes onError.
    return RxRoom.createSingle(new Callable<AppConfig>() {
      @Override
      public AppConfig call() throws Exception {
        // Runs the query on the subscribing thread. The cursor is read in place rather than
        // copied, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read. If any of the 31
          // columns is missing, this throws at once, even when the table is empty, and the Single
          // fails.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWelcomeScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "welcomeScreenImage");
          final int _cursorIndexOfJoinAction = CursorUtil.getColumnIndexOrThrow(_cursor, "joinAction");
          final int _cursorIndexOfWhyJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "whyJoin");
          final int _cursorIndexOfOfflineImage = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherLabel");
          final int _cursorIndexOfPointsLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsLabel");
          final int _cursorIndexOfEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlementLabel");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfTagline = CursorUtil.getColumnIndexOrThrow(_cursor, "tagline");
          final int _cursorIndexOfFacebookLink = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookLink");
          final int _cursorIndexOfTwitterLink = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterLink");
          final int _cursorIndexOfInstagramLink = CursorUtil.getColumnIndexOrThrow(_cursor, "instagramLink");
          final int _cursorIndexOfPrimaryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryColor");
          final int _cursorIndexOfActionColor = CursorUtil.getColumnIndexOrThrow(_cursor, "actionColor");
          final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfTermsAndConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditions");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactNumber");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTaglineAr = CursorUtil.getColumnIndexOrThrow(_cursor, "taglineAr");
          final int _cursorIndexOfTermsAndConditionsAr = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditionsAr");
          final int _cursorIndexOfLoginScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "loginScreenImage");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfWebPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webPageUrl");
          final int _cursorIndexOfNonMemberVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberVoucherLabel");
          final int _cursorIndexOfNonMemberPointLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberPointLabel");
          final int _cursorIndexOfNonMemberEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberEntitlementLabel");
          final int _cursorIndexOfTermsOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "termsOfUse");
          final AppConfig _result;
          // moveToFirst returns false on an empty result. In that case the null branch below is
          // taken, and it then becomes the EmptyResultSetException.
          if (_cursor.moveToFirst()) {
            // Read as a boxed Integer with an explicit isNull check, because getInt returns 0 for
            // SQL NULL. Without the check, a NULL id would come back as 0 and look like a real id.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            // No isNull check is needed for text columns, because getString returns null for SQL
            // NULL. The same holds for every string read that follows.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpWelcomeScreenImage;
            _tmpWelcomeScreenImage = _cursor.getString(_cursorIndexOfWelcomeScreenImage);
            final String _tmpJoinAction;
            _tmpJoinAction = _cursor.getString(_cursorIndexOfJoinAction);
            final String _tmpWhyJoin;
            _tmpWhyJoin = _cursor.getString(_cursorIndexOfWhyJoin);
            final String _tmpOfflineImage;
            _tmpOfflineImage = _cursor.getString(_cursorIndexOfOfflineImage);
            // status gets the same NULL handling as id, so a stored NULL stays null instead of
            // turning into 0.
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final String _tmpVoucherLabel;
            _tmpVoucherLabel = _cursor.getString(_cursorIndexOfVoucherLabel);
            final String _tmpPointsLabel;
            _tmpPointsLabel = _cursor.getString(_cursorIndexOfPointsLabel);
            final String _tmpEntitlementLabel;
            _tmpEntitlementLabel = _cursor.getString(_cursorIndexOfEntitlementLabel);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpTagline;
            _tmpTagline = _cursor.getString(_cursorIndexOfTagline);
            final String _tmpFacebookLink;
            _tmpFacebookLink = _cursor.getString(_cursorIndexOfFacebookLink);
            final String _tmpTwitterLink;
            _tmpTwitterLink = _cursor.getString(_cursorIndexOfTwitterLink);
            final String _tmpInstagramLink;
            _tmpInstagramLink = _cursor.getString(_cursorIndexOfInstagramLink);
            final String _tmpPrimaryColor;
            _tmpPrimaryColor = _cursor.getString(_cursorIndexOfPrimaryColor);
            final String _tmpActionColor;
            _tmpActionColor = _cursor.getString(_cursorIndexOfActionColor);
            final String _tmpWebsite;
            _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpTermsAndConditions;
            _tmpTermsAndConditions = _cursor.getString(_cursorIndexOfTermsAndConditions);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpTaglineAr;
            _tmpTaglineAr = _cursor.getString(_cursorIndexOfTaglineAr);
            final String _tmpTermsAndConditionsAr;
            _tmpTermsAndConditionsAr = _cursor.getString(_cursorIndexOfTermsAndConditionsAr);
            final String _tmpLoginScreenImage;
            _tmpLoginScreenImage = _cursor.getString(_cursorIndexOfLoginScreenImage);
            final String _tmpFormTitle;
            _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            final String _tmpWebPageUrl;
            _tmpWebPageUrl = _cursor.getString(_cursorIndexOfWebPageUrl);
            final String _tmpNonMemberVoucherLabel;
            _tmpNonMemberVoucherLabel = _cursor.getString(_cursorIndexOfNonMemberVoucherLabel);
            final String _tmpNonMemberPointLabel;
            _tmpNonMemberPointLabel = _cursor.getString(_cursorIndexOfNonMemberPointLabel);
            final String _tmpNonMemberEntitlementLabel;
            _tmpNonMemberEntitlementLabel = _cursor.getString(_cursorIndexOfNonMemberEntitlementLabel);
            final String _tmpTermsOfUse;
            _tmpTermsOfUse = _cursor.getString(_cursorIndexOfTermsOfUse);
            // Arguments are positional and follow the table's column order. They must match the
            // parameter order of AppConfig's 31-argument constructor, or values land in the wrong
            // fields without any error.
            _result = new AppConfig(_tmpId,_tmpName,_tmpWelcomeScreenImage,_tmpJoinAction,_tmpWhyJoin,_tmpOfflineImage,_tmpStatus,_tmpVoucherLabel,_tmpPointsLabel,_tmpEntitlementLabel,_tmpLogo,_tmpTagline,_tmpFacebookLink,_tmpTwitterLink,_tmpInstagramLink,_tmpPrimaryColor,_tmpActionColor,_tmpWebsite,_tmpEmail,_tmpTermsAndConditions,_tmpContactNumber,_tmpAddress,_tmpTaglineAr,_tmpTermsAndConditionsAr,_tmpLoginScreenImage,_tmpFormTitle,_tmpWebPageUrl,_tmpNonMemberVoucherLabel,_tmpNonMemberPointLabel,_tmpNonMemberEntitlementLabel,_tmpTermsOfUse);
          } else {
            _result = null;
          }
          // RxJava's Single cannot emit null, so an empty table is reported as this exception. The
          // exception carries the SQL text, and subscribers receive it in onError.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closes the cursor even when a column lookup or the empty-result exception throws. The
          // pooled statement itself is kept for later subscriptions.
          _cursor.close();
        }
      }

      // Gives the statement back to Room's pool only when the Callable is garbage collected.
      // Because of this, every re-subscription to the same Single reuses one statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Observable that re-reads the first config row each time the app_config table changes. It never
   * errors on an empty table.
   */
  @Override
  public Observable<AppConfig> getObservableAppConfig() {
    // Same query as getAppConfig, with the same LIMIT 1 and no ordering.
    final String _sql = "SELECT * FROM app_config LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names the tables whose invalidation triggers a re-query. A commit that
    // touches app_config, including one from saveConfig, makes this Callable run again and emit
    // the fresh row. The false flag means the query is not wrapped in a transaction.
    return RxRoom.createObservable(db, false, new String[]{"app_config"}, new Callable<AppConfig>() {
      @Override
      public AppConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Same by-name column lookup as in getAppConfig. A missing column throws and ends the
          // stream with an error.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWelcomeScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "welcomeScreenImage");
          final int _cursorIndexOfJoinAction = CursorUtil.getColumnIndexOrThrow(_cursor, "joinAction");
          final int _cursorIndexOfWhyJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "whyJoin");
          final int _cursorIndexOfOfflineImage = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherLabel");
          final int _cursorIndexOfPointsLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsLabel");
          final int _cursorIndexOfEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlementLabel");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfTagline = CursorUtil.getColumnIndexOrThrow(_cursor, "tagline");
          final int _cursorIndexOfFacebookLink = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookLink");
          final int _cursorIndexOfTwitterLink = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterLink");
          final int _cursorIndexOfInstagramLink = CursorUtil.getColumnIndexOrThrow(_cursor, "instagramLink");
          final int _cursorIndexOfPrimaryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryColor");
          final int _cursorIndexOfActionColor = CursorUtil.getColumnIndexOrThrow(_cursor, "actionColor");
          final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfTermsAndConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditions");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactNumber");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTaglineAr = CursorUtil.getColumnIndexOrThrow(_cursor, "taglineAr");
          final int _cursorIndexOfTermsAndConditionsAr = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditionsAr");
          final int _cursorIndexOfLoginScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "loginScreenImage");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfWebPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webPageUrl");
          final int _cursorIndexOfNonMemberVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberVoucherLabel");
          final int _cursorIndexOfNonMemberPointLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberPointLabel");
          final int _cursorIndexOfNonMemberEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberEntitlementLabel");
          final int _cursorIndexOfTermsOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "termsOfUse");
          final AppConfig _result;
          // An empty table leaves the result null here, and no exception is thrown in this
          // variant.
          if (_cursor.moveToFirst()) {
            // Same NULL-to-null mapping for id as in the Single reader.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpWelcomeScreenImage;
            _tmpWelcomeScreenImage = _cursor.getString(_cursorIndexOfWelcomeScreenImage);
            final String _tmpJoinAction;
            _tmpJoinAction = _cursor.getString(_cursorIndexOfJoinAction);
            final String _tmpWhyJoin;
            _tmpWhyJoin = _cursor.getString(_cursorIndexOfWhyJoin);
            final String _tmpOfflineImage;
            _tmpOfflineImage = _cursor.getString(_cursorIndexOfOfflineImage);
            // Same NULL handling for status as in the other readers.
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final String _tmpVoucherLabel;
            _tmpVoucherLabel = _cursor.getString(_cursorIndexOfVoucherLabel);
            final String _tmpPointsLabel;
            _tmpPointsLabel = _cursor.getString(_cursorIndexOfPointsLabel);
            final String _tmpEntitlementLabel;
            _tmpEntitlementLabel = _cursor.getString(_cursorIndexOfEntitlementLabel);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpTagline;
            _tmpTagline = _cursor.getString(_cursorIndexOfTagline);
            final String _tmpFacebookLink;
            _tmpFacebookLink = _cursor.getString(_cursorIndexOfFacebookLink);
            final String _tmpTwitterLink;
            _tmpTwitterLink = _cursor.getString(_cursorIndexOfTwitterLink);
            final String _tmpInstagramLink;
            _tmpInstagramLink = _cursor.getString(_cursorIndexOfInstagramLink);
            final String _tmpPrimaryColor;
            _tmpPrimaryColor = _cursor.getString(_cursorIndexOfPrimaryColor);
            final String _tmpActionColor;
            _tmpActionColor = _cursor.getString(_cursorIndexOfActionColor);
            final String _tmpWebsite;
            _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpTermsAndConditions;
            _tmpTermsAndConditions = _cursor.getString(_cursorIndexOfTermsAndConditions);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpTaglineAr;
            _tmpTaglineAr = _cursor.getString(_cursorIndexOfTaglineAr);
            final String _tmpTermsAndConditionsAr;
            _tmpTermsAndConditionsAr = _cursor.getString(_cursorIndexOfTermsAndConditionsAr);
            final String _tmpLoginScreenImage;
            _tmpLoginScreenImage = _cursor.getString(_cursorIndexOfLoginScreenImage);
            final String _tmpFormTitle;
            _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            final String _tmpWebPageUrl;
            _tmpWebPageUrl = _cursor.getString(_cursorIndexOfWebPageUrl);
            final String _tmpNonMemberVoucherLabel;
            _tmpNonMemberVoucherLabel = _cursor.getString(_cursorIndexOfNonMemberVoucherLabel);
            final String _tmpNonMemberPointLabel;
            _tmpNonMemberPointLabel = _cursor.getString(_cursorIndexOfNonMemberPointLabel);
            final String _tmpNonMemberEntitlementLabel;
            _tmpNonMemberEntitlementLabel = _cursor.getString(_cursorIndexOfNonMemberEntitlementLabel);
            final String _tmpTermsOfUse;
            _tmpTermsOfUse = _cursor.getString(_cursorIndexOfTermsOfUse);
            // Must keep the same argument order as the other two config readers and the INSERT
            // column list.
            _result = new AppConfig(_tmpId,_tmpName,_tmpWelcomeScreenImage,_tmpJoinAction,_tmpWhyJoin,_tmpOfflineImage,_tmpStatus,_tmpVoucherLabel,_tmpPointsLabel,_tmpEntitlementLabel,_tmpLogo,_tmpTagline,_tmpFacebookLink,_tmpTwitterLink,_tmpInstagramLink,_tmpPrimaryColor,_tmpActionColor,_tmpWebsite,_tmpEmail,_tmpTermsAndConditions,_tmpContactNumber,_tmpAddress,_tmpTaglineAr,_tmpTermsAndConditionsAr,_tmpLoginScreenImage,_tmpFormTitle,_tmpWebPageUrl,_tmpNonMemberVoucherLabel,_tmpNonMemberPointLabel,_tmpNonMemberEntitlementLabel,_tmpTermsOfUse);
          } else {
            _result = null;
          }
          // A null result is passed back to RxRoom, which skips nulls from this Callable. With an
          // empty table, subscribers simply get no item until a row is written.
          return _result;
        } finally {
          // The cursor is closed after every run, and an invalidation may cause many runs over the
          // life of one subscription.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The one pooled statement serves every re-run of this Observable until the Callable is
        // collected.
        _statement.release();
      }
    });
  }

  /**
   * Single that emits the config row whose id equals the argument, or fails with
   * EmptyResultSetException when no row has that id.
   */
  @Override
  public Single<AppConfig> getAppConfigById(int id) {
    // The single placeholder takes the id. The comparison is done in SQL, and no row limit is set.
    final String _sql = "SELECT * FROM app_config WHERE id = ?";
    // Takes a pooled statement sized for one bind argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, at call time, and widened to long. Every subscription to the returned
    // Single queries that same id. For example, getAppConfigById(3) always looks up id 3.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<AppConfig>() {
      @Override
      public AppConfig call() throws Exception {
        // Runs the bound query each time a subscriber arrives.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Same by-name column lookup. A schema mismatch throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfWelcomeScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "welcomeScreenImage");
          final int _cursorIndexOfJoinAction = CursorUtil.getColumnIndexOrThrow(_cursor, "joinAction");
          final int _cursorIndexOfWhyJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "whyJoin");
          final int _cursorIndexOfOfflineImage = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImage");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherLabel");
          final int _cursorIndexOfPointsLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsLabel");
          final int _cursorIndexOfEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlementLabel");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfTagline = CursorUtil.getColumnIndexOrThrow(_cursor, "tagline");
          final int _cursorIndexOfFacebookLink = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookLink");
          final int _cursorIndexOfTwitterLink = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterLink");
          final int _cursorIndexOfInstagramLink = CursorUtil.getColumnIndexOrThrow(_cursor, "instagramLink");
          final int _cursorIndexOfPrimaryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryColor");
          final int _cursorIndexOfActionColor = CursorUtil.getColumnIndexOrThrow(_cursor, "actionColor");
          final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfTermsAndConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditions");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactNumber");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTaglineAr = CursorUtil.getColumnIndexOrThrow(_cursor, "taglineAr");
          final int _cursorIndexOfTermsAndConditionsAr = CursorUtil.getColumnIndexOrThrow(_cursor, "termsAndConditionsAr");
          final int _cursorIndexOfLoginScreenImage = CursorUtil.getColumnIndexOrThrow(_cursor, "loginScreenImage");
          final int _cursorIndexOfFormTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formTitle");
          final int _cursorIndexOfWebPageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webPageUrl");
          final int _cursorIndexOfNonMemberVoucherLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberVoucherLabel");
          final int _cursorIndexOfNonMemberPointLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberPointLabel");
          final int _cursorIndexOfNonMemberEntitlementLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "nonMemberEntitlementLabel");
          final int _cursorIndexOfTermsOfUse = CursorUtil.getColumnIndexOrThrow(_cursor, "termsOfUse");
          final AppConfig _result;
          // Only the first matching row is mapped. Any further matching rows are ignored.
          if (_cursor.moveToFirst()) {
            // Same NULL-to-null mapping for id.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpWelcomeScreenImage;
            _tmpWelcomeScreenImage = _cursor.getString(_cursorIndexOfWelcomeScreenImage);
            final String _tmpJoinAction;
            _tmpJoinAction = _cursor.getString(_cursorIndexOfJoinAction);
            final String _tmpWhyJoin;
            _tmpWhyJoin = _cursor.getString(_cursorIndexOfWhyJoin);
            final String _tmpOfflineImage;
            _tmpOfflineImage = _cursor.getString(_cursorIndexOfOfflineImage);
            // Same NULL handling for status.
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final String _tmpVoucherLabel;
            _tmpVoucherLabel = _cursor.getString(_cursorIndexOfVoucherLabel);
            final String _tmpPointsLabel;
            _tmpPointsLabel = _cursor.getString(_cursorIndexOfPointsLabel);
            final String _tmpEntitlementLabel;
            _tmpEntitlementLabel = _cursor.getString(_cursorIndexOfEntitlementLabel);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final String _tmpTagline;
            _tmpTagline = _cursor.getString(_cursorIndexOfTagline);
            final String _tmpFacebookLink;
            _tmpFacebookLink = _cursor.getString(_cursorIndexOfFacebookLink);
            final String _tmpTwitterLink;
            _tmpTwitterLink = _cursor.getString(_cursorIndexOfTwitterLink);
            final String _tmpInstagramLink;
            _tmpInstagramLink = _cursor.getString(_cursorIndexOfInstagramLink);
            final String _tmpPrimaryColor;
            _tmpPrimaryColor = _cursor.getString(_cursorIndexOfPrimaryColor);
            final String _tmpActionColor;
            _tmpActionColor = _cursor.getString(_cursorIndexOfActionColor);
            final String _tmpWebsite;
            _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpTermsAndConditions;
            _tmpTermsAndConditions = _cursor.getString(_cursorIndexOfTermsAndConditions);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpTaglineAr;
            _tmpTaglineAr = _cursor.getString(_cursorIndexOfTaglineAr);
            final String _tmpTermsAndConditionsAr;
            _tmpTermsAndConditionsAr = _cursor.getString(_cursorIndexOfTermsAndConditionsAr);
            final String _tmpLoginScreenImage;
            _tmpLoginScreenImage = _cursor.getString(_cursorIndexOfLoginScreenImage);
            final String _tmpFormTitle;
            _tmpFormTitle = _cursor.getString(_cursorIndexOfFormTitle);
            final String _tmpWebPageUrl;
            _tmpWebPageUrl = _cursor.getString(_cursorIndexOfWebPageUrl);
            final String _tmpNonMemberVoucherLabel;
            _tmpNonMemberVoucherLabel = _cursor.getString(_cursorIndexOfNonMemberVoucherLabel);
            final String _tmpNonMemberPointLabel;
            _tmpNonMemberPointLabel = _cursor.getString(_cursorIndexOfNonMemberPointLabel);
            final String _tmpNonMemberEntitlementLabel;
            _tmpNonMemberEntitlementLabel = _cursor.getString(_cursorIndexOfNonMemberEntitlementLabel);
            final String _tmpTermsOfUse;
            _tmpTermsOfUse = _cursor.getString(_cursorIndexOfTermsOfUse);
            // Same positional constructor call as in the other two config readers.
            _result = new AppConfig(_tmpId,_tmpName,_tmpWelcomeScreenImage,_tmpJoinAction,_tmpWhyJoin,_tmpOfflineImage,_tmpStatus,_tmpVoucherLabel,_tmpPointsLabel,_tmpEntitlementLabel,_tmpLogo,_tmpTagline,_tmpFacebookLink,_tmpTwitterLink,_tmpInstagramLink,_tmpPrimaryColor,_tmpActionColor,_tmpWebsite,_tmpEmail,_tmpTermsAndConditions,_tmpContactNumber,_tmpAddress,_tmpTaglineAr,_tmpTermsAndConditionsAr,_tmpLoginScreenImage,_tmpFormTitle,_tmpWebPageUrl,_tmpNonMemberVoucherLabel,_tmpNonMemberPointLabel,_tmpNonMemberEntitlementLabel,_tmpTermsOfUse);
          } else {
            _result = null;
          }
          // No row with the given id leads to this exception instead of a null value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closes the cursor on every path, including the exception above.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement that holds the bound id once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Single that emits every gender row in the order the cursor returns them. An empty table gives
   * an empty list rather than an error.
   */
  @Override
  public Single<List<Gender>> getGenderList() {
    // There is no WHERE or ORDER BY, so the list order is whatever order SQLite scans the rows in.
    final String _sql = "SELECT * FROM gender";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Gender>>() {
      @Override
      public List<Gender> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Only id and name are mapped. Any other column in the table is ignored, but a missing
          // id or name column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // The list is sized in advance to the row count. For example, with 3 gender rows,
          // getCount returns 3 and the list never needs to grow.
          final List<Gender> _result = new ArrayList<Gender>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and stops
          // when it returns false.
          while(_cursor.moveToNext()) {
            final Gender _item;
            final Integer _tmpId;
            // A NULL id stays null instead of becoming 0 through getInt.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            // Each row becomes a fresh Gender built from its id and name, in that positional
            // order.
            _item = new Gender(_tmpId,_tmpName);
            _result.add(_item);
          }
          // Returned even when it is empty, so this Single succeeds on an empty table, unlike the
          // config reads.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement to Room once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Loads every salutation row as a Salutation list. It follows the gender pattern exactly, and an
   * empty table gives an empty list.
   */
  @Override
  public Single<List<Salutation>> getSalutations() {
    final String _sql = "SELECT * FROM salutations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Salutation>>() {
      @Override
      public List<Salutation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Only the id and name columns are read. A missing one makes the Single fail.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Sized to the cursor's row count before the loop starts.
          final List<Salutation> _result = new ArrayList<Salutation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Salutation _item;
            final Integer _tmpId;
            // Keeps a NULL id as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            // Salutation is built from id and name, in that positional order.
            _item = new Salutation(_tmpId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor whether the loop finishes or throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement once the Callable is garbage collected.
        _statement.release();
      }
    });
  }

  /**
   * Loads every marital_status row as a MaritalStatus list, with the same mapping, empty-table
   * behaviour and cleanup as the other two lookup lists.
   */
  @Override
  public Single<List<MaritalStatus>> getMaritalStatus() {
    final String _sql = "SELECT * FROM marital_status";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<MaritalStatus>>() {
      @Override
      public List<MaritalStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Looks up the id and name positions by name, and throws if either column is absent.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Presized to getCount. A table with no rows gives a list of capacity 0.
          final List<MaritalStatus> _result = new ArrayList<MaritalStatus>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MaritalStatus _item;
            final Integer _tmpId;
            // Keeps a NULL id as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            // MaritalStatus is built from id and name, in that positional order.
            _item = new MaritalStatus(_tmpId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor on both the normal path and the exceptional path.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the pooled statement back to Room only when this Callable is finalized.
        _statement.release();
      }
    });
  }
}
