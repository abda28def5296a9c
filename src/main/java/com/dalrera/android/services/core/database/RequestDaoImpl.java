/*
 * Implements RequestDao over Room with blocking calls on the caller's thread. The insert adapters
 * are built once in the constructor, and each save runs its insert in its own transaction that
 * commits only if the insert returns. Reads take a pooled RoomSQLiteQuery, map the first cursor
 * row to an object or return null, and release the cursor and query in finally. The service enum
 * is stored as an integer, so saveResult and getLatestResult rely on the same Converters mapping
 * for rows to match.
 */
package com.dalrera.android.services.core.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.WsResultId;

import java.util.Collections;
import java.util.List;

public final class RequestDaoImpl implements RequestDao {
  private final RoomDatabase __db;

  /**
   * Shared by the WsResult binding and getLatestResult so a service id converts to the same
   * integer in both.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter __insertionAdapterOfRequestConfiguration;

  private final EntityInsertionAdapter __insertionAdapterOfWsResult;

  /**
   * Deletes a RequestConfiguration row by its dbId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRequestConfiguration;

  public RequestDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRequestConfiguration = new EntityInsertionAdapter<RequestConfiguration>(__db) {
      public String createQuery() {
        // nullif(?, 0) turns a dbId of 0 into NULL, so SQLite assigns a new autoincrement id; any
        // other dbId, for example 5, replaces the row with id 5.
        return "INSERT OR REPLACE INTO `RequestConfiguration` (`dbId`,`push_configuration_changed_ts`,`push_configuration_uploaded_ts`,`identities_changed_ts`,`identities_uploaded_ts`,`consents_changed_ts`,`device_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, RequestConfiguration value) {
        stmt.bindLong(1, value.getDbId());
        stmt.bindLong(2, value.getPushConfigurationChangedTimestamp());
        stmt.bindLong(3, value.getPushConfigurationUploadedTimestamp());
        stmt.bindLong(4, value.getIdentitiesChangedTimestamp());
        stmt.bindLong(5, value.getIdentitiesUploadedTimestamp());
        stmt.bindLong(6, value.getConsentsChangedTimestamp());
        // device_id is NOT NULL in the schema, so the device id string is always bound.
        stmt.bindString(7, value.getLastDeviceId());
      }
    };
    this.__insertionAdapterOfWsResult = new EntityInsertionAdapter<WsResult>(__db) {
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing key in WsResult overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `WsResult` (`service`,`success`,`errorType`,`server_ts`,`local_ts`,`error_code`,`error_message`) VALUES (?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, WsResult value) {
        int _tmp;
        // The service is stored as an integer from Converters; the same mapping is used in
        // getLatestResult, or the lookup would miss.
        _tmp = __converters.wsResultIdToInt(value.service);
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        // SQLite has no boolean type, so success is stored as 1 or 0 and read back as nonzero
        // meaning true.
        _tmp_1 = value.isSuccessful ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        final Integer _tmpErrorType = value.errorType;
        // Nullable fields bind SQL NULL when absent rather than a placeholder number, so reads can
        // tell a missing value apart from 0.
        if (_tmpErrorType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmpErrorType.intValue());
        }
        if (value.getServerTs() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServerTs());
        }
        // local_ts is a primitive and always bound; getLatestResult orders on it.
        stmt.bindLong(5, value.getLocalTs());
        final Integer _tmpErrorCode = value.errorCode;
        if (_tmpErrorCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmpErrorCode.intValue());
        }
        final String _tmpErrorMessage = value.errorMessage;
        if (_tmpErrorMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpErrorMessage);
        }
      }
    };
    this.__deletionAdapterOfRequestConfiguration = new EntityDeletionOrUpdateAdapter<RequestConfiguration>(__db) {
      public String createQuery() {
        // The row is matched on dbId alone.
        return "DELETE FROM `RequestConfiguration` WHERE `dbId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, RequestConfiguration value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
  }

  // No type converter classes are required by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public WsResult getLatestResult(final WsResultId service) {
    // Sorting by local_ts descending with LIMIT 1 yields the newest result for the service; rows
    // with equal local_ts have no defined order.
    final String _sql = "SELECT * from WsResult WHERE service=? ORDER BY local_ts desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    int _tmp;
    _tmp = __converters.wsResultIdToInt(service);
    // Binds the converted integer, so the given service must map the same way it did when the
    // result was saved.
    _statement.bindLong(_argIndex, _tmp);
    // Room's check that this blocking query is not issued from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread, so callers must not be on a thread that forbids
    // database work.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      final int _cursorIndexOfIsSuccessful = CursorUtil.getColumnIndexOrThrow(_cursor, "success");
      final int _cursorIndexOfErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "errorType");
      final int _cursorIndexOfServerTs = CursorUtil.getColumnIndexOrThrow(_cursor, "server_ts");
      final int _cursorIndexOfLocalTs = CursorUtil.getColumnIndexOrThrow(_cursor, "local_ts");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final WsResult _result;
      // No row for the service gives a null result, so callers must handle the case where no
      // result has been saved yet.
      if(_cursor.moveToFirst()) {
        final WsResultId _tmpService;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfService);
        _tmpService = __converters.toWsResultId(_tmp_1);
        final boolean _tmpIsSuccessful;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSuccessful);
        _tmpIsSuccessful = _tmp_2 != 0;
        final Integer _tmpErrorType;
        // isNull is checked first because getInt on a NULL column returns 0, which would turn a
        // missing error type into 0.
        if (_cursor.isNull(_cursorIndexOfErrorType)) {
          _tmpErrorType = null;
        } else {
          _tmpErrorType = _cursor.getInt(_cursorIndexOfErrorType);
        }
        final String _tmpServerTs;
        if (_cursor.isNull(_cursorIndexOfServerTs)) {
          _tmpServerTs = null;
        } else {
          _tmpServerTs = _cursor.getString(_cursorIndexOfServerTs);
        }
        final long _tmpLocalTs;
        _tmpLocalTs = _cursor.getLong(_cursorIndexOfLocalTs);
        final Integer _tmpErrorCode;
        if (_cursor.isNull(_cursorIndexOfErrorCode)) {
          _tmpErrorCode = null;
        } else {
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        }
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
        // Constructor arguments follow the column order of the INSERT binding above.
        _result = new WsResult(_tmpService,_tmpIsSuccessful,_tmpErrorType,_tmpServerTs,_tmpLocalTs,_tmpErrorCode,_tmpErrorMessage);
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
  public RequestConfiguration getRequestConfiguration() {
    // LIMIT 1 without ORDER BY returns some row; with more than one row in the table, which one
    // comes back is not defined.
    final String _sql = "SELECT * from RequestConfiguration LIMIT 1";
    // No arguments, so zero binding slots are taken.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfPushConfigurationChangedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_changed_ts");
      final int _cursorIndexOfPushConfigurationUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "push_configuration_uploaded_ts");
      final int _cursorIndexOfIdentitiesChangedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "identities_changed_ts");
      final int _cursorIndexOfIdentitiesUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "identities_uploaded_ts");
      final int _cursorIndexOfConsentsChangedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "consents_changed_ts");
      final int _cursorIndexOfLastDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final RequestConfiguration _result;
      // An empty table gives null rather than a default configuration.
      if(_cursor.moveToFirst()) {
        final long _tmpDbId;
        _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
        final long _tmpPushConfigurationChangedTimestamp;
        _tmpPushConfigurationChangedTimestamp = _cursor.getLong(_cursorIndexOfPushConfigurationChangedTimestamp);
        final long _tmpPushConfigurationUploadedTimestamp;
        _tmpPushConfigurationUploadedTimestamp = _cursor.getLong(_cursorIndexOfPushConfigurationUploadedTimestamp);
        final long _tmpIdentitiesChangedTimestamp;
        _tmpIdentitiesChangedTimestamp = _cursor.getLong(_cursorIndexOfIdentitiesChangedTimestamp);
        final long _tmpIdentitiesUploadedTimestamp;
        _tmpIdentitiesUploadedTimestamp = _cursor.getLong(_cursorIndexOfIdentitiesUploadedTimestamp);
        final long _tmpConsentsChangedTimestamp;
        _tmpConsentsChangedTimestamp = _cursor.getLong(_cursorIndexOfConsentsChangedTimestamp);
        final String _tmpLastDeviceId;
        // device_id is NOT NULL, so this string is read without an isNull check.
        _tmpLastDeviceId = _cursor.getString(_cursorIndexOfLastDeviceId);
        _result = new RequestConfiguration(_tmpDbId,_tmpPushConfigurationChangedTimestamp,_tmpPushConfigurationUploadedTimestamp,_tmpIdentitiesChangedTimestamp,_tmpIdentitiesUploadedTimestamp,_tmpConsentsChangedTimestamp,_tmpLastDeviceId);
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
  public void saveRequestConfiguration(RequestConfiguration requestConfiguration) {
    __db.assertNotSuspendingTransaction();
    // Wrapping the single insert in a transaction means a failed insert leaves the table
    // unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRequestConfiguration.insert(requestConfiguration);
      // Marks the transaction to commit; if insert throws, this is skipped and endTransaction
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only when it was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void saveResult(WsResult result) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same commit-or-rollback pattern as saveRequestConfiguration.
      __insertionAdapterOfWsResult.insert(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
