/*
 * Reads and writes two Room tables, `identity` and `DbPushConfiguration`, behind the
 * ConfigurationDao interface. The constructor prepares every SQL statement once, as insertion,
 * deletion or shared statement objects that later calls acquire, bind and release. The only state
 * the methods share is the database and a Converters instance that turns a UserProfile into text
 * and back. Writes that do not read back run in their own transaction after Room's
 * suspending-transaction check, and reads map cursor rows into Identity, IdentityEntity or
 * DbPushConfiguration objects. Two methods return LiveData whose query is rerun when the
 * invalidation tracker reports a change to its table.
 */
package com.dalrera.android.services.core.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.PushConfiguration;
import com.dalrera.android.services.common.api.data.UserProfile;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.IdentityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class IdentityConfigurationDao implements ConfigurationDao {
  /**
   * Database that every statement and query runs against; set once in the constructor.
   */
  private final RoomDatabase database;

  /**
   * Writes IdentityEntity rows; with INSERT OR REPLACE, a row that conflicts on a unique key is
   * replaced rather than causing an error.
   */
  private final EntityInsertionAdapter<IdentityEntity> identityInsertionAdapter;

  /**
   * Shared by the identity insertion adapter and every reader of the identity table, so stored
   * profile text and rebuilt profiles stay in one format.
   */
  private final Converters converter = new Converters();

  private final EntityInsertionAdapter<DbPushConfiguration> configurationInsertionAdapter;

  /**
   * Deletes the single identity row that matches category, type and userId together.
   */
  private final EntityDeletionOrUpdateAdapter<IdentityEntity> identityDeletionAdapter;

  /**
   * Reusable statement that removes every identity row of one category.
   */
  private final SharedSQLiteStatement deleteIdentitiesByCategoryStatement;

  /**
   * Reusable statement that removes every row of DbPushConfiguration; it takes no parameter.
   */
  private final SharedSQLiteStatement deleteConfigurationsStatement;

  /**
   * Both placeholders receive the same value, so only rows whose flag differs from it are written.
   */
  private final SharedSQLiteStatement updateSystemEnabledStatement;

  /**
   * Sets upload_timestamp on the push configuration rows whose connector matches.
   */
  private final SharedSQLiteStatement updateUploadTimestampStatement;

  /**
   * Each holder is built up front so that a method can acquire it, bind its arguments, execute it
   * and release it on every call.
   */
  public IdentityConfigurationDao(RoomDatabase __db) {
    this.database = __db;
    this.identityInsertionAdapter = new EntityInsertionAdapter<IdentityEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `identity` (`category`,`type`,`userId`,`isNetworkAuthenticated`,`userProfile`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IdentityEntity value) {
        // Placeholders are 1-based and follow the column list in createQuery, so changing one
        // means changing the other.
        stmt.bindLong(1, value.category);
        stmt.bindLong(2, value.type);
        stmt.bindString(3, value.userId);
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below
        // treat any non-zero value as true.
        final int _tmp = value.isNetworkAuthenticated ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // A null converter result is written as SQL NULL, because bindString does not accept null.
        final String _tmp_1 = converter.fromUserProfile(value.userProfile);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.configurationInsertionAdapter = new EntityInsertionAdapter<DbPushConfiguration>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbPushConfiguration` (`push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id`,`upload_timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbPushConfiguration value) {
        // The connector is bound without a null check and must be non-null; the token and push id
        // may be null and are stored as NULL.
        stmt.bindString(1, value.getConnectorIdentifier());
        if (value.getClientToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClientToken());
        }
        final int _tmp = value.getSystemNotificationEnabled() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getPushId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPushId());
        }
        // The timestamp is a primitive long, so it is never NULL in the table.
        stmt.bindLong(5, value.getUploadTimeStamp());
      }
    };
    this.identityDeletionAdapter = new EntityDeletionOrUpdateAdapter<IdentityEntity>(__db) {
      @Override
      public String createQuery() {
        // All three columns must match, so only an entity with the same category, type and userId
        // is removed.
        return "DELETE FROM `identity` WHERE `category` = ? AND `type` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IdentityEntity value) {
        stmt.bindLong(1, value.category);
        stmt.bindLong(2, value.type);
        stmt.bindString(3, value.userId);
      }
    };
    this.deleteIdentitiesByCategoryStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM identity where category=?";
        return _query;
      }
    };
    this.deleteConfigurationsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbPushConfiguration";
        return _query;
      }
    };
    this.updateSystemEnabledStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For example, binding 1 updates only rows currently holding 0, and the affected-row count
        // then equals the number of flags that flipped.
        final String _query = "UPDATE DbPushConfiguration SET push_configuration_system_enabled=? WHERE push_configuration_system_enabled != ?";
        return _query;
      }
    };
    this.updateUploadTimestampStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE DbPushConfiguration SET upload_timestamp=? where push_configuration_connector=?";
        return _query;
      }
    };
  }

  @Override
  public List<? extends Identity> getAllIdentities() {
    // Only category 1 rows are read; rows of other categories are stored but never returned here.
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room check that throws if this blocking call is made inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are looked up by name once before the loop and throw if a column is missing, so a
      // schema mismatch fails here instead of reading the wrong column.
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
      final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
      // The row count only sizes the list; an empty result gives an empty list, not null.
      final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final boolean _tmpIsNetworkAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
        _tmpIsNetworkAuthenticated = _tmp != 0;
        final UserProfile _tmpUserProfile;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
        // The stored text is turned back into a UserProfile by the same converter that wrote it.
        _tmpUserProfile = converter.toUserProfile(_tmp_1);
        final Identity _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertIdentities(final IdentityEntity... identities) {
    database.assertNotSuspendingTransaction();
    // All the varargs are inserted in one transaction: if one insert throws, endTransaction runs
    // without the success mark and none of them is kept.
    database.beginTransaction();
    try {
      identityInsertionAdapter.insert(identities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateIdentity(String connector, long uploadTimeStamp) {
    database.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts; the outer finally returns it to the
    // holder even if execution or commit fails.
    final SupportSQLiteStatement _stmt = updateUploadTimestampStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadTimeStamp);
    _argIndex = 2;
    _stmt.bindString(_argIndex, connector);
    try {
      database.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        // setTransactionSuccessful runs only after the update returns, so a throwing update is
        // rolled back by endTransaction.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      updateUploadTimestampStatement.release(_stmt);
    }
  }

  @Override
  public void deleteConfiguration(final int category) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteIdentitiesByCategoryStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, category);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteIdentitiesByCategoryStatement.release(_stmt);
    }
  }

  @Override
  public int countConfigurations(Boolean enabled) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSystemEnabledStatement.acquire();
    int _argIndex = 1;
    final Integer _tmp;
    // True binds 1 and false binds 0; null binds NULL, and since `x != NULL` is never true in SQL,
    // no row changes and 0 is returned.
    if (enabled == null) {
      _tmp = null;
    } else {
      _tmp = enabled ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    // The second placeholder gets the same value as the first, which restricts the update to rows
    // that currently differ.
    _argIndex = 2;
    final Integer _tmp_1;
    if (enabled == null) {
      _tmp_1 = null;
    } else {
      _tmp_1 = enabled ? 1 : 0;
    }
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_1);
    }
    try {
      database.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      updateSystemEnabledStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<? extends Identity>> getIdentitiesLive() {
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the invalidation tracker which table's changes trigger a rerun; false
    // means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"identity"}, false, new Callable<List<? extends Identity>>() {
      @Override
      public List<? extends Identity> call() throws Exception {
        // No suspending-transaction check runs here, since the callable is executed by the
        // LiveData rather than by the caller.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
          final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
          final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final boolean _tmpIsNetworkAuthenticated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
            _tmpIsNetworkAuthenticated = _tmp != 0;
            final UserProfile _tmpUserProfile;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
            _tmpUserProfile = converter.toUserProfile(_tmp_1);
            final Identity _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement stays bound for the next
          // rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list of converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<? extends IdentityEntity> getConfigurations() {
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfIsNetworkAuthenticated = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkAuthenticated");
      final int _cursorIndexOfUserProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile");
      final List<IdentityEntity> _result = new ArrayList<IdentityEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final boolean _tmpIsNetworkAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
        _tmpIsNetworkAuthenticated = _tmp != 0;
        final UserProfile _tmpUserProfile;
        final String _tmp_1;
        // A NULL profile column is passed to the converter as null rather than read with
        // getString.
        if (_cursor.isNull(_cursorIndexOfUserProfile)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
        }
        _tmpUserProfile = converter.toUserProfile(_tmp_1);
        final IdentityEntity _item = new IdentityEntity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertConfiguration(final DbPushConfiguration configuration) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      configurationInsertionAdapter.insert(configuration);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public DbPushConfiguration getConfiguration(String connector) {
    final String _sql = "SELECT * from DbPushConfiguration where push_configuration_connector=?";
    // The 1 is the number of bind arguments; the connector is bound below without a null check.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, connector);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfConnectorIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_connector");
      final int _cursorIndexOfClientToken = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_token");
      final int _cursorIndexOfSystemNotificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_system_enabled");
      final int _cursorIndexOfPushId = CursorUtil.getColumnIndexOrThrow(_cursor, "push_id");
      final int _cursorIndexOfUploadTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_timestamp");
      final DbPushConfiguration _result;
      // Only the first matching row is mapped; any later rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpConnectorIdentifier;
        _tmpConnectorIdentifier = _cursor.getString(_cursorIndexOfConnectorIdentifier);
        final String _tmpClientToken;
        if (_cursor.isNull(_cursorIndexOfClientToken)) {
          _tmpClientToken = null;
        } else {
          _tmpClientToken = _cursor.getString(_cursorIndexOfClientToken);
        }
        final boolean _tmpSystemNotificationEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSystemNotificationEnabled);
        _tmpSystemNotificationEnabled = _tmp != 0;
        final String _tmpPushId;
        // The push id and the token may be NULL and come back as null; the flag and timestamp are
        // read as primitives.
        if (_cursor.isNull(_cursorIndexOfPushId)) {
          _tmpPushId = null;
        } else {
          _tmpPushId = _cursor.getString(_cursorIndexOfPushId);
        }
        final long _tmpUploadTimeStamp;
        _tmpUploadTimeStamp = _cursor.getLong(_cursorIndexOfUploadTimeStamp);
        _result = new DbPushConfiguration(_tmpConnectorIdentifier,_tmpClientToken,_tmpSystemNotificationEnabled,_tmpPushId,_tmpUploadTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<PushConfiguration> getConfigurationLive(String connector) {
    final String _sql = "SELECT push_configuration_connector, push_configuration_token, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, connector);
    // The query reruns whenever the tracker reports a change to DbPushConfiguration, not only
    // changes to this connector's row.
    return database.getInvalidationTracker().createLiveData(new String[]{"DbPushConfiguration"}, false, new Callable<PushConfiguration>() {
      @Override
      public PushConfiguration call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final PushConfiguration _result;
          // Columns are read by position 0 to 2, following the SELECT order, so reordering the
          // SELECT means updating these indexes.
          if(_cursor.moveToFirst()) {
            _result = new PushConfiguration();
            final String _tmpConnectorIdentifier;
            if (_cursor.isNull(0)) {
              _tmpConnectorIdentifier = null;
            } else {
              _tmpConnectorIdentifier = _cursor.getString(0);
            }
            _result.connectorIdentifier = _tmpConnectorIdentifier;
            final String _tmpClientToken;
            if (_cursor.isNull(1)) {
              _tmpClientToken = null;
            } else {
              _tmpClientToken = _cursor.getString(1);
            }
            _result.clientToken = _tmpClientToken;
            final boolean _tmpSystemNotificationEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            _tmpSystemNotificationEnabled = _tmp != 0;
            _result.systemNotificationEnabled = _tmpSystemNotificationEnabled;
          } else {
            // With no matching row, the LiveData emits null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
