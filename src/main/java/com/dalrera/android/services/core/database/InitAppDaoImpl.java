/*
 * Stores and reads what the init call returned, through Room's SQLite database. The constructor
 * compiles the insertion adapters and shared DELETE statements once. Each write runs inside a
 * transaction, so observers see either the old or the new state. The LiveData methods register
 * their table with the invalidation tracker, so their query reruns after each committed write to
 * it. insertStatus keeps init_app_status at one row or none, and each single-row read takes only
 * the first row.
 */
package com.dalrera.android.services.core.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.common.api.data.Configuration;
import com.dalrera.android.services.core.internal.data.Polls;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;
import com.dalrera.android.services.core.internal.data.db.StatusEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of InitAppDao over the init_app_response, init_app_status and
 * ConfigurationEntry tables. Every call blocks and must not run inside a suspending transaction.
 */
public final class InitAppDaoImpl implements InitAppDao {
  /**
   * Database every statement, cursor and transaction here runs on.
   */
  private final RoomDatabase __db;

  /**
   * Maps the status action to and from the integer stored in app_action; the status adapter and
   * readStatus both use it.
   */
  private final Converters __converters = new Converters();

  /**
   * Each insertion adapter reuses one compiled statement; with INSERT OR REPLACE, a row whose
   * primary key already exists is overwritten rather than failing.
   */
  private final EntityInsertionAdapter<WsInitApp.Response> __insertionAdapterOfResponse;

  private final EntityInsertionAdapter<StatusEntity> __insertionAdapterOfStatusEntity;

  private final EntityInsertionAdapter<Configuration.ConfigurationEntry> __insertionAdapterOfConfigurationEntry;

  /**
   * Shared statements are borrowed with acquire and given back with release; while one is not
   * given back, later calls compile a fresh copy each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteResponses;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConfigurations;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatus;

  public InitAppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResponse = new EntityInsertionAdapter<WsInitApp.Response>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `init_app_response` (`id`,`server_timestamp`,`device_timestamp`,`nps`,`redirectToStore`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WsInitApp.Response value) {
        stmt.bindLong(1, value.id);
        // The embedded server response fills bind slots 2 and 3 and the polls slots 4 and 5; a
        // missing object writes NULL into both of its columns, which the reads below treat as no
        // data.
        final ServerResponse _tmpServerResponse = value.serverResponse;
        if (_tmpServerResponse != null) {
          stmt.bindLong(2, _tmpServerResponse.serverTimestamp);
          stmt.bindLong(3, _tmpServerResponse.deviceTimestamp);
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
        }
        final Polls _tmpPolls = value.polls;
        if (_tmpPolls != null) {
          stmt.bindLong(4, _tmpPolls.nps);
          stmt.bindLong(5, _tmpPolls.redirectToStore);
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
      }
    };
    this.__insertionAdapterOfStatusEntity = new EntityInsertionAdapter<StatusEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `init_app_status` (`id`,`app_action`,`message`,`url`,`count`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.id);
        // The action is stored as the converter's integer, so readStatus must turn it back with
        // the same converter.
        stmt.bindLong(2, __converters.statusActionToInt(value.action));
        if (value.message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.message);
        }
        if (value.url == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.url);
        }
        stmt.bindLong(5, value.count);
      }
    };
    // The table's key is (name, key), so inserting an entry for an existing group and key replaces
    // its value.
    this.__insertionAdapterOfConfigurationEntry = new EntityInsertionAdapter<Configuration.ConfigurationEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ConfigurationEntry` (`name`,`key`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration.ConfigurationEntry value) {
        // group and key are non-null Kotlin properties, so only value needs a NULL branch.
        stmt.bindString(1, value.group);
        stmt.bindString(2, value.key);
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
      }
    };
    // None of the three delete statements has a WHERE clause: each empties its whole table.
    this.__preparedStmtOfDeleteResponses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM init_app_response";
      }
    };
    this.__preparedStmtOfDeleteConfigurations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ConfigurationEntry";
      }
    };
    this.__preparedStmtOfDeleteStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM init_app_status";
      }
    };
  }

  // No type converter classes are required by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs one shared statement in its own transaction; the statement is released in the outer
   * finally, so it goes back even when the update or the commit throws.
   */
  private void executeStatement(SharedSQLiteStatement statement) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this mark endTransaction rolls the delete back.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      statement.release(_stmt);
    }
  }

  @Override
  public void deleteResponses() {
    executeStatement(__preparedStmtOfDeleteResponses);
  }

  @Override
  public void deleteConfigurations() {
    executeStatement(__preparedStmtOfDeleteConfigurations);
  }

  @Override
  public void insertResponse(WsInitApp.Response response) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replaces any stored response with the same id; rows with other ids are kept.
      __insertionAdapterOfResponse.insert(response);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStatus(StatusEntity status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // Delete and insert share one transaction, so a getStatusLive observer is notified once after
    // commit and never sees the table empty between the two steps.
    try {
      // The previous status is replaced; a null status leaves none.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatus.acquire();
      try {
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfDeleteStatus.release(_stmt);
      }
      if (status != null) {
        __insertionAdapterOfStatusEntity.insert(status);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertConfigurations(Configuration.ConfigurationEntry... entries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entries go in one transaction: if any insert throws, the commit mark is skipped and
      // none of them is kept; an empty array commits nothing.
      __insertionAdapterOfConfigurationEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads only the first row, by column positions 0 to 4, which must follow the column order of
   * STATUS_QUERY; an empty table gives null.
   */
  private StatusEntity readStatus(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        final String _tmpMessage = _cursor.isNull(2) ? null : _cursor.getString(2);
        final String _tmpUrl = _cursor.isNull(3) ? null : _cursor.getString(3);
        return new StatusEntity(_cursor.getInt(0), __converters.toStatusAction(_cursor.getInt(1)), _tmpMessage, _tmpUrl, _cursor.getInt(4));
      }
      return null;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Shared by getCurrent and getStatusLive, so both read the same columns in the order readStatus
   * expects.
   */
  private static final String STATUS_QUERY = "SELECT `id`, `app_action`, `message`, `url`, `count` FROM init_app_status LIMIT 1";

  @Override
  public StatusEntity getCurrent() {
    // The pooled query is released in finally, also when the read throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(STATUS_QUERY, 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readStatus(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<StatusEntity> getStatusLive() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(STATUS_QUERY, 0);
    // Reruns readStatus after each committed write to init_app_status; the same query serves every
    // rerun and is released only once the callable is finalized by the garbage collector.
    return __db.getInvalidationTracker().createLiveData(new String[]{"init_app_status"}, false, new Callable<StatusEntity>() {
      @Override
      public StatusEntity call() throws Exception {
        return readStatus(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Polls> getPollsLive() {
    final String _sql = "SELECT `nps`, `redirectToStore` FROM init_app_response LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"init_app_response"}, false, new Callable<Polls>() {
      @Override
      public Polls call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No row, or a row without polls, gives null.
          if (_cursor.moveToFirst() && !(_cursor.isNull(0) && _cursor.isNull(1))) {
            final Polls _result = new Polls();
            // Only a row with both columns NULL is skipped; if just one is NULL it reads as 0, so
            // nps 5 with a NULL redirectToStore gives nps 5 and redirectToStore 0.
            _result.nps = _cursor.isNull(0) ? 0 : _cursor.getInt(0);
            _result.redirectToStore = _cursor.isNull(1) ? 0 : _cursor.getInt(1);
            return _result;
          }
          return null;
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

  @Override
  public ServerResponse getServerResponse() {
    // Rows stored without a server response have NULL server_timestamp and are skipped, so a table
    // holding only such rows gives null.
    final String _sql = "SELECT `server_timestamp`, `device_timestamp` FROM init_app_response WHERE `server_timestamp` IS NOT NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        final ServerResponse _result = new ServerResponse();
        _result.serverTimestamp = _cursor.getLong(0);
        _result.deviceTimestamp = _cursor.isNull(1) ? 0L : _cursor.getLong(1);
        return _result;
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String get(String key) {
    // The group is not in the WHERE clause; if two groups hold the same key, the query does not
    // fix which row's value is returned.
    final String _sql = "SELECT `value` FROM ConfigurationEntry WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, key);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing row and a row with a NULL value both give null.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        return _cursor.getString(0);
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<String> getValueLive(String key) {
    final String _sql = "SELECT `value` FROM ConfigurationEntry WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, key);
    // Any committed write to ConfigurationEntry reruns the query, even one touching other keys, so
    // observers may receive the same value again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ConfigurationEntry"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            return _cursor.getString(0);
          }
          return null;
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
