/*
 * Stores one loyalty member profile and three id-and-name lookup tables (gender, salutations,
 * marital status) in a Room-managed SQLite database, and reads the member back. Each write opens a
 * transaction on the shared RoomDatabase, runs a prepared adapter or the shared delete statement,
 * and marks the transaction successful. It then ends the transaction in a finally block, so a
 * write that throws is rolled back. The insert and update adapters bind MemberDetail's 31 fields
 * in the same column order the readers use to rebuild MemberDetail from a cursor. Blocking reads
 * return null or an empty list when there is no member; RxJava reads fail a Single on an empty
 * result or re-run an Observable when the members table changes.
 */
package com.fenroro.loyalty.dao.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenroro.loyalty.dao.model.user.Gender;
import com.fenroro.loyalty.dao.model.user.MaritalStatus;
import com.fenroro.loyalty.dao.model.user.MemberDetail;
import com.fenroro.loyalty.dao.model.user.Salutation;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements UserDao against one RoomDatabase. Every field is built once in the constructor and
 * shared by all later calls, so the SQL text and the placeholder order for each table exist only
 * here and must be kept in step with the entity classes.
 */
public final class UserDao_Impl implements UserDao {
  /**
   * Database that every adapter, shared statement and query below runs against. It owns the
   * transactions the write methods open and the table invalidation tracking that getMemberName's
   * Observable depends on.
   */
  private final RoomDatabase __db;

  /**
   * Upserts whole member rows by binding all 31 columns. It is used only by saveMemberDetail.
   */
  private final EntityInsertionAdapter<MemberDetail> __insertionAdapterOfMemberDetail;

  /**
   * Upserts rows of the gender lookup table from a Gender's id and name.
   */
  private final EntityInsertionAdapter<Gender> __insertionAdapterOfGender;

  /**
   * Upserts rows of the salutations lookup table from a Salutation's id and name.
   */
  private final EntityInsertionAdapter<Salutation> __insertionAdapterOfSalutation;

  /**
   * Upserts rows of the marital_status lookup table from a MaritalStatus's id and name.
   */
  private final EntityInsertionAdapter<MaritalStatus> __insertionAdapterOfMaritalStatus;

  /**
   * Rewrites an existing member row. It binds 32 values: the 31 columns plus the id used again in
   * the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<MemberDetail> __updateAdapterOfMemberDetail;

  /**
   * Single pooled DELETE statement. clearRecords acquires it before its transaction and releases
   * it afterwards, so the compiled statement is reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearRecords;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter pairs the SQL text with a bind method. Placeholder numbers in bind
    // must follow the column order written in createQuery.
    this.__insertionAdapterOfMemberDetail = new EntityInsertionAdapter<MemberDetail>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key be deleted and the new
        // row written in its place. Saving a member that is already stored therefore overwrites
        // every column instead of failing.
        return "INSERT OR REPLACE INTO `members` (`id`,`salutationId`,`firstName`,`lastName`,`qr`,`email`,`mobile`,`address`,`gender`,`dateOfBirth`,`jobTitle`,`maritalStatus`,`nationality`,`countryId`,`profilePicture`,`profileStatus`,`username`,`preferredCommunicationMethod`,`createdAt`,`updatedAt`,`membershipLevelId`,`membershipCategoryId`,`socialId`,`source`,`preferredVenueId`,`genderText`,`maritalStatusText`,`countryText`,`profileStatusText`,`salutationText`,`nationalityText`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberDetail value) {
        // Placeholders are 1-based and follow the column list above, so id is 1 and
        // nationalityText is 31. Each nullable field binds SQL NULL explicitly, because passing a
        // null Integer to bindLong would throw a NullPointerException while unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSalutationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSalutationId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getQr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQr());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMobile());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAddress());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          // Gender is stored as a number here. Its readable label is written separately as
          // genderText at placeholder 26.
          stmt.bindLong(9, value.getGender());
        }
        if (value.getDateOfBirth() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDateOfBirth());
        }
        if (value.getJobTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getJobTitle());
        }
        if (value.getMaritalStatus() == null) {
          stmt.bindNull(12);
        } else {
          // Marital status and nationality (13) are numeric codes. Their text forms go to
          // placeholders 27 and 31.
          stmt.bindLong(12, value.getMaritalStatus());
        }
        if (value.getNationality() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getNationality());
        }
        if (value.getCountryId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCountryId());
        }
        if (value.getProfilePicture() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProfilePicture());
        }
        if (value.getProfileStatus() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getProfileStatus());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUsername());
        }
        if (value.getPreferredCommunicationMethod() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPreferredCommunicationMethod());
        }
        // createdAt and updatedAt are stored as whatever string MemberDetail holds. Nothing here
        // parses or checks their format.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUpdatedAt());
        }
        if (value.getMembershipLevelId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getMembershipLevelId());
        }
        if (value.getMembershipCategoryId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getMembershipCategoryId());
        }
        if (value.getSocialId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSocialId());
        }
        if (value.getSource() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSource());
        }
        if (value.getPreferredVenueId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getPreferredVenueId());
        }
        if (value.getGenderText() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getGenderText());
        }
        if (value.getMaritalStatusText() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMaritalStatusText());
        }
        if (value.getCountryText() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getCountryText());
        }
        if (value.getProfileStatusText() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getProfileStatusText());
        }
        if (value.getSalutationText() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getSalutationText());
        }
        // This is the last of the 31 values. Adding a column to members means extending the column
        // list, this bind sequence, the update adapter and both cursor readers together.
        if (value.getNationalityText() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getNationalityText());
        }
      }
    };
    // Inserts one gender lookup row. Only two placeholders are bound: id then name.
    this.__insertionAdapterOfGender = new EntityInsertionAdapter<Gender>(__db) {
      @Override
      public String createQuery() {
        // If the id clashes with an existing key, OR REPLACE rewrites that gender's name instead
        // of raising a constraint error.
        return "INSERT OR REPLACE INTO `gender` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Gender value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    // Inserts one salutation lookup row, using the same id-then-name binding as the gender
    // adapter.
    this.__insertionAdapterOfSalutation = new EntityInsertionAdapter<Salutation>(__db) {
      @Override
      public String createQuery() {
        // A conflicting key replaces the stored salutation row rather than failing.
        return "INSERT OR REPLACE INTO `salutations` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Salutation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    // Inserts one marital status lookup row, using the same id-then-name binding as the other
    // lookups.
    this.__insertionAdapterOfMaritalStatus = new EntityInsertionAdapter<MaritalStatus>(__db) {
      @Override
      public String createQuery() {
        // A conflicting key replaces the stored marital status row rather than failing.
        return "INSERT OR REPLACE INTO `marital_status` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MaritalStatus value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    // The update adapter sets every column of the row whose id matches the entity's id. Its handle
    // method reports how many rows changed.
    this.__updateAdapterOfMemberDetail = new EntityDeletionOrUpdateAdapter<MemberDetail>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops this statement and the exception leaves
        // updateMemberDetail, whose endTransaction then rolls back. id is set to the same value
        // the WHERE clause matches, so the key itself never changes.
        return "UPDATE OR ABORT `members` SET `id` = ?,`salutationId` = ?,`firstName` = ?,`lastName` = ?,`qr` = ?,`email` = ?,`mobile` = ?,`address` = ?,`gender` = ?,`dateOfBirth` = ?,`jobTitle` = ?,`maritalStatus` = ?,`nationality` = ?,`countryId` = ?,`profilePicture` = ?,`profileStatus` = ?,`username` = ?,`preferredCommunicationMethod` = ?,`createdAt` = ?,`updatedAt` = ?,`membershipLevelId` = ?,`membershipCategoryId` = ?,`socialId` = ?,`source` = ?,`preferredVenueId` = ?,`genderText` = ?,`maritalStatusText` = ?,`countryText` = ?,`profileStatusText` = ?,`salutationText` = ?,`nationalityText` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemberDetail value) {
        // Placeholders 1 to 31 repeat the insert adapter's order exactly. Only placeholder 32 is
        // new.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSalutationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSalutationId());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getQr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQr());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMobile());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAddress());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getGender());
        }
        if (value.getDateOfBirth() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDateOfBirth());
        }
        if (value.getJobTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getJobTitle());
        }
        if (value.getMaritalStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getMaritalStatus());
        }
        if (value.getNationality() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getNationality());
        }
        if (value.getCountryId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCountryId());
        }
        if (value.getProfilePicture() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProfilePicture());
        }
        if (value.getProfileStatus() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getProfileStatus());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUsername());
        }
        if (value.getPreferredCommunicationMethod() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPreferredCommunicationMethod());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getUpdatedAt());
        }
        if (value.getMembershipLevelId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getMembershipLevelId());
        }
        if (value.getMembershipCategoryId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getMembershipCategoryId());
        }
        if (value.getSocialId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSocialId());
        }
        if (value.getSource() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSource());
        }
        if (value.getPreferredVenueId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getPreferredVenueId());
        }
        if (value.getGenderText() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getGenderText());
        }
        if (value.getMaritalStatusText() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMaritalStatusText());
        }
        if (value.getCountryText() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getCountryText());
        }
        if (value.getProfileStatusText() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getProfileStatusText());
        }
        if (value.getSalutationText() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getSalutationText());
        }
        if (value.getNationalityText() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getNationalityText());
        }
        // Placeholder 32 is the WHERE key. With a null id the clause becomes id = NULL, which SQL
        // never treats as true, so no row is touched and the update reports 0.
        if (value.getId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getId());
        }
      }
    };
    // Shared statement that empties the members table. Its compiled form is cached and handed out
    // by acquire.
    this.__preparedStmtOfClearRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every member row. The gender, salutations and marital_status tables are
        // untouched.
        final String _query = "DELETE FROM members";
        return _query;
      }
    };
  }

  /**
   * Writes one member inside its own transaction. setTransactionSuccessful is reached only when
   * insert returns normally, so a failing insert leaves endTransaction to roll back.
   */
  @Override
  public void saveMemberDetail(final MemberDetail memberDetail) {
    // Room check that this blocking call is not made from within a suspending, coroutine-based
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemberDetail.insert(memberDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one gender row with the same transaction pattern as saveMemberDetail.
   */
  @Override
  public void saveGender(final Gender gender) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGender.insert(gender);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one salutation row with the same transaction pattern as saveMemberDetail.
   */
  @Override
  public void saveSalutation(final Salutation salutation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSalutation.insert(salutation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one marital status row with the same transaction pattern as saveMemberDetail.
   */
  @Override
  public void saveMaritalStatus(final MaritalStatus maritalStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMaritalStatus.insert(maritalStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of member rows changed. For example, with a stored member of id 5, passing
   * a MemberDetail with id 5 returns 1, and passing one with id 9 returns 0.
   */
  @Override
  public int updateMemberDetail(final MemberDetail memberDetail) {
    __db.assertNotSuspendingTransaction();
    // _total starts at 0 so a call that matches nothing returns 0 rather than an error.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the 32 values and executes the UPDATE. It returns the affected-row count that
      // becomes the method's result.
      _total += __updateAdapterOfMemberDetail.handle(memberDetail);
      __db.setTransactionSuccessful();
      // The return value is computed before finally runs. endTransaction then commits because
      // success was already marked.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all members in one transaction. It uses the shared statement instead of building a new
   * one for each call.
   */
  @Override
  public void clearRecords() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in finally after
    // endTransaction. It is therefore returned to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction lets the next clearRecords call reuse the same compiled
      // statement.
      __preparedStmtOfClearRecords.release(_stmt);
    }
  }

  /**
   * Returns a Single for the first member row. The query runs when the Single is subscribed, not
   * when this method is called. With no ORDER BY, which row is returned is up to SQLite if the
   * table holds more than one.
   */
  @Override
  public Single<MemberDetail> getMemberProfile() {
    final String _sql = "SELECT * FROM members LIMIT 1";
    // Takes a pooled query object with zero bound arguments. It is released only in finalize
    // below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the callable on subscribe and delivers its result through onSuccess. An
    // EmptyResultSetException thrown inside is delivered to the subscriber as onError.
    return RxRoom.createSingle(new Callable<MemberDetail>() {
      @Override
      public MemberDetail call() throws Exception {
        // Runs the SELECT directly without copying the cursor and without a cancellation signal,
        // so the cursor must be closed in the finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up by name once, before any row is read. A column missing from
          // the table throws here, so renaming a column requires matching changes in these
          // lookups.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSalutationId = CursorUtil.getColumnIndexOrThrow(_cursor, "salutationId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qr");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "dateOfBirth");
          final int _cursorIndexOfJobTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "jobTitle");
          final int _cursorIndexOfMaritalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatus");
          final int _cursorIndexOfNationality = CursorUtil.getColumnIndexOrThrow(_cursor, "nationality");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
          final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePicture");
          final int _cursorIndexOfProfileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "profileStatus");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfPreferredCommunicationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredCommunicationMethod");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfMembershipLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipLevelId");
          final int _cursorIndexOfMembershipCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipCategoryId");
          final int _cursorIndexOfSocialId = CursorUtil.getColumnIndexOrThrow(_cursor, "socialId");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPreferredVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredVenueId");
          final int _cursorIndexOfGenderText = CursorUtil.getColumnIndexOrThrow(_cursor, "genderText");
          final int _cursorIndexOfMaritalStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatusText");
          final int _cursorIndexOfCountryText = CursorUtil.getColumnIndexOrThrow(_cursor, "countryText");
          final int _cursorIndexOfProfileStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "profileStatusText");
          final int _cursorIndexOfSalutationText = CursorUtil.getColumnIndexOrThrow(_cursor, "salutationText");
          final int _cursorIndexOfNationalityText = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalityText");
          final MemberDetail _result;
          // moveToFirst returns false when the table is empty, which leads to the null result and
          // the error below.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            // Integer columns check isNull first so a stored NULL stays null. Without the check a
            // NULL gender would be read by getInt as a number rather than as "not set".
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpSalutationId;
            if (_cursor.isNull(_cursorIndexOfSalutationId)) {
              _tmpSalutationId = null;
            } else {
              _tmpSalutationId = _cursor.getInt(_cursorIndexOfSalutationId);
            }
            final String _tmpFirstName;
            // String columns need no null check: getString returns null for a SQL NULL.
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpQr;
            _tmpQr = _cursor.getString(_cursorIndexOfQr);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpMobile;
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final Integer _tmpGender;
            if (_cursor.isNull(_cursorIndexOfGender)) {
              _tmpGender = null;
            } else {
              _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            }
            final String _tmpDateOfBirth;
            _tmpDateOfBirth = _cursor.getString(_cursorIndexOfDateOfBirth);
            final String _tmpJobTitle;
            _tmpJobTitle = _cursor.getString(_cursorIndexOfJobTitle);
            final Integer _tmpMaritalStatus;
            if (_cursor.isNull(_cursorIndexOfMaritalStatus)) {
              _tmpMaritalStatus = null;
            } else {
              _tmpMaritalStatus = _cursor.getInt(_cursorIndexOfMaritalStatus);
            }
            final Integer _tmpNationality;
            if (_cursor.isNull(_cursorIndexOfNationality)) {
              _tmpNationality = null;
            } else {
              _tmpNationality = _cursor.getInt(_cursorIndexOfNationality);
            }
            final Integer _tmpCountryId;
            if (_cursor.isNull(_cursorIndexOfCountryId)) {
              _tmpCountryId = null;
            } else {
              _tmpCountryId = _cursor.getInt(_cursorIndexOfCountryId);
            }
            final String _tmpProfilePicture;
            _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
            final String _tmpProfileStatus;
            _tmpProfileStatus = _cursor.getString(_cursorIndexOfProfileStatus);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpPreferredCommunicationMethod;
            _tmpPreferredCommunicationMethod = _cursor.getString(_cursorIndexOfPreferredCommunicationMethod);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final Integer _tmpMembershipLevelId;
            if (_cursor.isNull(_cursorIndexOfMembershipLevelId)) {
              _tmpMembershipLevelId = null;
            } else {
              _tmpMembershipLevelId = _cursor.getInt(_cursorIndexOfMembershipLevelId);
            }
            final Integer _tmpMembershipCategoryId;
            if (_cursor.isNull(_cursorIndexOfMembershipCategoryId)) {
              _tmpMembershipCategoryId = null;
            } else {
              _tmpMembershipCategoryId = _cursor.getInt(_cursorIndexOfMembershipCategoryId);
            }
            final String _tmpSocialId;
            _tmpSocialId = _cursor.getString(_cursorIndexOfSocialId);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPreferredVenueId;
            if (_cursor.isNull(_cursorIndexOfPreferredVenueId)) {
              _tmpPreferredVenueId = null;
            } else {
              _tmpPreferredVenueId = _cursor.getInt(_cursorIndexOfPreferredVenueId);
            }
            final String _tmpGenderText;
            _tmpGenderText = _cursor.getString(_cursorIndexOfGenderText);
            final String _tmpMaritalStatusText;
            _tmpMaritalStatusText = _cursor.getString(_cursorIndexOfMaritalStatusText);
            final String _tmpCountryText;
            _tmpCountryText = _cursor.getString(_cursorIndexOfCountryText);
            final String _tmpProfileStatusText;
            _tmpProfileStatusText = _cursor.getString(_cursorIndexOfProfileStatusText);
            final String _tmpSalutationText;
            _tmpSalutationText = _cursor.getString(_cursorIndexOfSalutationText);
            final String _tmpNationalityText;
            _tmpNationalityText = _cursor.getString(_cursorIndexOfNationalityText);
            // Arguments are positional and must follow MemberDetail's constructor order. Swapping
            // two adjacent String arguments, such as firstName and lastName, would still compile
            // but silently mix the fields.
            _result = new MemberDetail(_tmpId,_tmpSalutationId,_tmpFirstName,_tmpLastName,_tmpQr,_tmpEmail,_tmpMobile,_tmpAddress,_tmpGender,_tmpDateOfBirth,_tmpJobTitle,_tmpMaritalStatus,_tmpNationality,_tmpCountryId,_tmpProfilePicture,_tmpProfileStatus,_tmpUsername,_tmpPreferredCommunicationMethod,_tmpCreatedAt,_tmpUpdatedAt,_tmpMembershipLevelId,_tmpMembershipCategoryId,_tmpSocialId,_tmpSource,_tmpPreferredVenueId,_tmpGenderText,_tmpMaritalStatusText,_tmpCountryText,_tmpProfileStatusText,_tmpSalutationText,_tmpNationalityText);
          } else {
            _result = null;
          }
          // An empty table makes the Single fail with EmptyResultSetException instead of emitting
          // null, which an RxJava Single cannot carry.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on every run. The query object stays alive so that later
          // subscriptions can reuse it.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected. Until then
      // every subscription to the same Single re-executes the same acquired statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking form of getMemberProfile. It runs on the caller's thread at call time and returns
   * null instead of failing when no member is stored.
   */
  @Override
  public MemberDetail getMemberDetail() {
    final String _sql = "SELECT * FROM members LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The assertion runs before the query, so a call from inside a suspending transaction fails
    // without touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSalutationId = CursorUtil.getColumnIndexOrThrow(_cursor, "salutationId");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfQr = CursorUtil.getColumnIndexOrThrow(_cursor, "qr");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "dateOfBirth");
      final int _cursorIndexOfJobTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "jobTitle");
      final int _cursorIndexOfMaritalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatus");
      final int _cursorIndexOfNationality = CursorUtil.getColumnIndexOrThrow(_cursor, "nationality");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
      final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePicture");
      final int _cursorIndexOfProfileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "profileStatus");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPreferredCommunicationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredCommunicationMethod");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfMembershipLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipLevelId");
      final int _cursorIndexOfMembershipCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "membershipCategoryId");
      final int _cursorIndexOfSocialId = CursorUtil.getColumnIndexOrThrow(_cursor, "socialId");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfPreferredVenueId = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredVenueId");
      final int _cursorIndexOfGenderText = CursorUtil.getColumnIndexOrThrow(_cursor, "genderText");
      final int _cursorIndexOfMaritalStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "maritalStatusText");
      final int _cursorIndexOfCountryText = CursorUtil.getColumnIndexOrThrow(_cursor, "countryText");
      final int _cursorIndexOfProfileStatusText = CursorUtil.getColumnIndexOrThrow(_cursor, "profileStatusText");
      final int _cursorIndexOfSalutationText = CursorUtil.getColumnIndexOrThrow(_cursor, "salutationText");
      final int _cursorIndexOfNationalityText = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalityText");
      final MemberDetail _result;
      // Same row-to-object mapping as getMemberProfile. A change to one reader must be repeated in
      // the other.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpSalutationId;
        if (_cursor.isNull(_cursorIndexOfSalutationId)) {
          _tmpSalutationId = null;
        } else {
          _tmpSalutationId = _cursor.getInt(_cursorIndexOfSalutationId);
        }
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpQr;
        _tmpQr = _cursor.getString(_cursorIndexOfQr);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        final String _tmpDateOfBirth;
        _tmpDateOfBirth = _cursor.getString(_cursorIndexOfDateOfBirth);
        final String _tmpJobTitle;
        _tmpJobTitle = _cursor.getString(_cursorIndexOfJobTitle);
        final Integer _tmpMaritalStatus;
        if (_cursor.isNull(_cursorIndexOfMaritalStatus)) {
          _tmpMaritalStatus = null;
        } else {
          _tmpMaritalStatus = _cursor.getInt(_cursorIndexOfMaritalStatus);
        }
        final Integer _tmpNationality;
        if (_cursor.isNull(_cursorIndexOfNationality)) {
          _tmpNationality = null;
        } else {
          _tmpNationality = _cursor.getInt(_cursorIndexOfNationality);
        }
        final Integer _tmpCountryId;
        if (_cursor.isNull(_cursorIndexOfCountryId)) {
          _tmpCountryId = null;
        } else {
          _tmpCountryId = _cursor.getInt(_cursorIndexOfCountryId);
        }
        final String _tmpProfilePicture;
        _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
        final String _tmpProfileStatus;
        _tmpProfileStatus = _cursor.getString(_cursorIndexOfProfileStatus);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final String _tmpPreferredCommunicationMethod;
        _tmpPreferredCommunicationMethod = _cursor.getString(_cursorIndexOfPreferredCommunicationMethod);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final Integer _tmpMembershipLevelId;
        if (_cursor.isNull(_cursorIndexOfMembershipLevelId)) {
          _tmpMembershipLevelId = null;
        } else {
          _tmpMembershipLevelId = _cursor.getInt(_cursorIndexOfMembershipLevelId);
        }
        final Integer _tmpMembershipCategoryId;
        if (_cursor.isNull(_cursorIndexOfMembershipCategoryId)) {
          _tmpMembershipCategoryId = null;
        } else {
          _tmpMembershipCategoryId = _cursor.getInt(_cursorIndexOfMembershipCategoryId);
        }
        final String _tmpSocialId;
        _tmpSocialId = _cursor.getString(_cursorIndexOfSocialId);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final Integer _tmpPreferredVenueId;
        if (_cursor.isNull(_cursorIndexOfPreferredVenueId)) {
          _tmpPreferredVenueId = null;
        } else {
          _tmpPreferredVenueId = _cursor.getInt(_cursorIndexOfPreferredVenueId);
        }
        final String _tmpGenderText;
        _tmpGenderText = _cursor.getString(_cursorIndexOfGenderText);
        final String _tmpMaritalStatusText;
        _tmpMaritalStatusText = _cursor.getString(_cursorIndexOfMaritalStatusText);
        final String _tmpCountryText;
        _tmpCountryText = _cursor.getString(_cursorIndexOfCountryText);
        final String _tmpProfileStatusText;
        _tmpProfileStatusText = _cursor.getString(_cursorIndexOfProfileStatusText);
        final String _tmpSalutationText;
        _tmpSalutationText = _cursor.getString(_cursorIndexOfSalutationText);
        final String _tmpNationalityText;
        _tmpNationalityText = _cursor.getString(_cursorIndexOfNationalityText);
        _result = new MemberDetail(_tmpId,_tmpSalutationId,_tmpFirstName,_tmpLastName,_tmpQr,_tmpEmail,_tmpMobile,_tmpAddress,_tmpGender,_tmpDateOfBirth,_tmpJobTitle,_tmpMaritalStatus,_tmpNationality,_tmpCountryId,_tmpProfilePicture,_tmpProfileStatus,_tmpUsername,_tmpPreferredCommunicationMethod,_tmpCreatedAt,_tmpUpdatedAt,_tmpMembershipLevelId,_tmpMembershipCategoryId,_tmpSocialId,_tmpSource,_tmpPreferredVenueId,_tmpGenderText,_tmpMaritalStatusText,_tmpCountryText,_tmpProfileStatusText,_tmpSalutationText,_tmpNationalityText);
      } else {
        _result = null;
      }
      // A null result here stands for "no member". Callers must null-check it, unlike
      // getMemberProfile, which raises an error instead.
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released on every call here, since nothing keeps it for reuse.
      _statement.release();
    }
  }

  /**
   * Returns an Observable of the stored member's first and last name joined with a space. It
   * re-emits after any change to the members table.
   */
  @Override
  public Observable<String> getMemberName() {
    // SQLite's || yields NULL when either side is NULL. A member with a first name but a NULL
    // lastName therefore produces a NULL FullName, not the first name alone.
    final String _sql = "SELECT (firstName || \" \" || lastName) AS FullName FROM members LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list makes Room re-run the callable each time the members table is invalidated by
    // a write. A null result is dropped by RxRoom, so an empty table or a NULL name produces no
    // emission rather than a null item.
    return RxRoom.createObservable(__db, false, new String[]{"members"}, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            // Column 0 is the single FullName expression, so no name lookup is needed.
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As with getMemberProfile, the pooled query stays bound to this callable for every re-run
      // and is released only on garbage collection.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns member ids as a list. Because of LIMIT 1 the list holds at most one id, and it is
   * empty when no member is stored.
   */
  @Override
  public List<Integer> getMemberIds() {
    final String _sql = "SELECT id FROM members LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front, which is 0 or 1 for this query.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id is kept as a null list element rather than dropped or turned into 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a Single that emits id when a member row with that id exists, and fails with
   * EmptyResultSetException otherwise. For example, getMemberId(7) emits 7 if such a row is stored
   * and errors if not.
   */
  @Override
  public Single<Integer> getMemberId(final int id) {
    final String _sql = "SELECT id FROM members WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, when the Single is built. Every subscription to this Single queries
    // the same id.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // moveToFirst is false when no row has that id, which leaves _result null.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A missing row and a row whose id column is NULL both end here as the same
          // EmptyResultSetException.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The bound query is kept for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement bound to id is returned to Room's pool only once this callable is garbage
        // collected.
        _statement.release();
      }
    });
  }
}
