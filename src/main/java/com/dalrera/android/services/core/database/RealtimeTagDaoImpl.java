/*
 * Implements SessionDao over a Room database with hand-built statements that store and read
 * realtime tags and sessions. Writes run through CoroutinesRoom.execute inside a transaction, and
 * each pairs beginTransaction with endTransaction so that a thrown exception rolls the work back.
 * Reads run outside a transaction with a cancellation signal, except getSessionCount, which blocks
 * its caller. The constructor builds the insertion, deletion and shared statement holders once,
 * and the methods acquire and release them on each call. Tag retention follows dbId order:
 * getRealtimeTags returns the lowest dbIds up to a limit, getSessionCount counts the rows outside
 * that set, and getSessionById deletes those rows.
 */
package com.dalrera.android.services.core.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.RealtimeTag;
import com.dalrera.android.services.core.internal.data.Session;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class RealtimeTagDaoImpl implements SessionDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls
   * each write wraps around its work.
   */
  private final RoomDatabase database;

  /**
   * Inserts one RealtimeTag row; used only by insertRealtimeTag.
   */
  private final EntityInsertionAdapter realtimeTagInsertionAdapter;

  /**
   * Inserts one Session row and can hand back its rowid; used by insertSession.
   */
  private final EntityInsertionAdapter sessionInsertionAdapter;

  /**
   * Deletes RealtimeTag rows matched on dbId alone, so every other field of the passed entity is
   * ignored; used by insertRealtimeTags.
   */
  private final EntityDeletionOrUpdateAdapter realtimeTagDeletionAdapter;

  /**
   * Deletes every tag outside the lowest-dbId window, whose size is bound at run time; executed by
   * getSessionById.
   */
  private final SharedSQLiteStatement deleteTagsStatement;

  /**
   * Sets one session's tag count; executed by updateSessionStatus.
   */
  private final SharedSQLiteStatement updateSessionTagCountStatement;

  /**
   * Deletes every session row; executed by getLastSession.
   */
  private final SharedSQLiteStatement deleteAllSessionsStatement;

  private final SharedSQLiteStatement deleteAllTagsStatement;

  /**
   * A single Converters instance turns the nested values (key-value map, network, application, OS,
   * device) into strings and back, for both the insert bindings and the cursor reads.
   */
  private final Converters converter = new Converters();

  /**
   * Only stores the database and creates the statement holders; the SQL they hold runs later, when
   * a method uses them.
   */
  public RealtimeTagDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.realtimeTagInsertionAdapter = new EntityInsertionAdapter<RealtimeTag>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint conflict throw, which leaves the caller's transaction
        // unmarked so that it rolls back. nullif(?, 0) stores a dbId of 0 as NULL, so a new tag
        // gets its key from SQLite when dbId is an integer primary key.
        return "INSERT OR ABORT INTO `RealtimeTag` (`dbId`,`rt_tag_session_id`,`rt_tag_session_type`,`rt_tag_ts`,`rt_tag_type`,`rt_tag_key`,`rt_tag_value`,`rt_tag_identity`,`rt_tag_line`,`rt_tag_order`,`rt_tag_duration_ms`,`rt_tag_kv`,`rt_tag_os`,`rt_tag_device`,`rt_tag_network`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RealtimeTag value) {
        // dbId is bound without a null check; a value of 0 is turned into NULL by the nullif in
        // the SQL above.
        stmt.bindLong(1, value.getDbId());
        // Parameter positions follow the column list of the INSERT, so moving a column means
        // changing its index here too; each null field is bound as SQL NULL.
        if (value.getSessionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionId());
        }
        if (value.getSessionType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSessionType());
        }
        if (value.getTs() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTs());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getValue());
        }
        if (value.getIdentity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIdentity());
        }
        if (value.getLine() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLine());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrder());
        }
        // The Integer duration is widened to long for binding; null stays NULL.
        if (value.getDurationInMs() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getDurationInMs().longValue());
        }
        // The map is first turned into one string by the converter, and the null check applies to
        // that string, not to the map.
        String _tmpkvStore = converter.fromHashMap(value.getKvStore());
        if (_tmpkvStore == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmpkvStore);
        }
        if (value.getOsVersionName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOsVersionName());
        }
        // getAppVersionName fills position 14, the rt_tag_device column, and getRealtimeTags reads
        // that column back into the same constructor slot, so both sides must change together.
        if (value.getAppVersionName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAppVersionName());
        }
        // The network value is stored as the converter's string form and is bound NULL when the
        // converter returns null.
        String _tmpnetwork = converter.fromNetwork(value.getNetwork());
        if (_tmpnetwork == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmpnetwork);
        }
      }
    };
    this.sessionInsertionAdapter = new EntityInsertionAdapter<Session>(__db) {
      @Override
      protected String createQuery() {
        // Same nullif and ABORT handling as the tag insert, here applied to session_id.
        return "INSERT OR ABORT INTO `Session` (`session_id`,`session_ts`,`session_type`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Session value) {
        // The session's dbId fills session_id; 0 becomes NULL through nullif.
        stmt.bindLong(1, value.getDbId());
        if (value.getTsInMillis() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTsInMillis());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getDurationInSecond() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getDurationInSecond().longValue());
        }
        // Application, OS and device are each stored as the converter's string, or NULL when it
        // returns null.
        String _tmpapplication = converter.fromApplication(value.getApplication());
        if (_tmpapplication == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpapplication);
        }
        String _tmposVersionName = converter.fromOs(value.getOs());
        if (_tmposVersionName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmposVersionName);
        }
        String _tmpdeviceVersionName = converter.fromDevice(value.getDevice());
        if (_tmpdeviceVersionName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpdeviceVersionName);
        }
        String _tmpnetwork = converter.fromNetwork(value.getNetwork());
        if (_tmpnetwork == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmpnetwork);
        }
        // The tag count is bound without a null check, matching the unchecked read in
        // deleteRealtimeTags.
        stmt.bindLong(9, value.getRtTagsCount());
      }
    };
    this.realtimeTagDeletionAdapter = new EntityDeletionOrUpdateAdapter<RealtimeTag>(__db) {
      @Override
      protected String createQuery() {
        // Only dbId identifies the row; the other fields of the entity play no part.
        return "DELETE FROM `RealtimeTag` WHERE `dbId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RealtimeTag value) {
        stmt.bindLong(1, value.getDbId());
      }
    };
    this.deleteTagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        // Keeps the rows with the lowest limit dbIds and deletes all others: with dbIds 1 to 10
        // and a limit of 3, rows 4 to 10 go. A limit of 0 empties the table, and SQLite treats a
        // negative limit as no bound, so nothing is deleted.
        _stringBuilder.append("DELETE FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit ?)");
        return _stringBuilder.toString();
      }
    };
    this.updateSessionTagCountStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        // The first parameter is the new count and the second the session id; updateSessionStatus
        // binds them in that order.
        _stringBuilder.append("UPDATE session SET session_rt_tags_count = ? WHERE session_id == ?");
        return _stringBuilder.toString();
      }
    };
    this.deleteAllSessionsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM session");
        return _stringBuilder.toString();
      }
    };
    this.deleteAllTagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM realtimetag");
        return _stringBuilder.toString();
      }
    };
  }

  /**
   * Returns an empty list; the converter used here is the field this class creates for itself.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts the session in its own transaction and completes with the new rowid as a Long; a
   * conflict throws and rolls the insert back.
   */
  @Override
  public Object insertSession(final Session session, Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          Long _result = sessionInsertionAdapter.insertAndReturnId(session);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction commits only when setTransactionSuccessful has run; otherwise the
          // insert is undone.
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Runs the deletion adapter over every tag in the list, removing rows whose dbId matches, and
   * completes with the total rows deleted; a tag with no matching row adds 0.
   */
  @Override
  public Object insertRealtimeTags(final List<RealtimeTag> tags, Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          int _total = realtimeTagDeletionAdapter.handleMultiple(tags);
          // Marked successful only after every deletion has returned, so one that throws discards
          // all the deletions before it.
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Counts every row in realtimetag and completes with that number, or with 0 when the cursor has
   * no row; runs as a read outside a transaction.
   */
  @Override
  public Object deleteSessions(Continuation $completion) {
    final String _sql = "SELECT count(*) FROM realtimetag";
    // Taken from Room's pooled queries with no arguments; it is released in the finally block
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
          // Cursor and pooled query are both freed in finally, whether the read returns or throws.
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final Integer _result;
            if(_cursor.moveToFirst()) {
              _result = _cursor.getInt(0);
            } else {
              _result = 0;
            }
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        }
      }, $completion);
  }

  /**
   * Blocking count of the rows getSessionById would delete for the same limit: with dbIds 1 to 10
   * and a limit of 3 it returns 7, and with a limit of 0 it returns the full row count.
   */
  @Override
  public int getSessionCount(int limit) {
    final String _sql = "SELECT count(*) FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // Room throws here if the current thread is inside a suspending transaction, because this
    // blocking query must not run there.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // count(*) with no grouping returns exactly one row; the 0 branch only covers a cursor
      // without rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row in session within one transaction and completes with the number removed.
   */
  @Override
  public Object getLastSession(Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is acquired outside the transaction and released in the outer
        // finally, so it goes back for reuse even when the transaction throws.
        final SupportSQLiteStatement _stmt = deleteAllSessionsStatement.acquire();
        try {
          database.beginTransaction();
          try {
            // executeUpdateDelete returns the count of deleted rows, boxed here as the Integer
            // result.
            final Integer _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteAllSessionsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets session_rt_tags_count to count on the row whose session_id equals sessionId; an unknown
   * id updates nothing and still completes normally with Unit.
   */
  @Override
  public Object updateSessionStatus(final long sessionId, final int count, Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = updateSessionTagCountStatement.acquire();
        // Both arguments are bound before the try: count goes to the first parameter and sessionId
        // to the second, matching the order in the SQL.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, count);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          updateSessionTagCountStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Inserts one tag in its own transaction and completes with Unit, so unlike insertSession the
   * new dbId is not returned.
   */
  @Override
  public Object insertRealtimeTag(final RealtimeTag tag, Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          realtimeTagInsertionAdapter.insert(tag);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Reads up to limit tags in ascending dbId order, the same rows getSessionById keeps for that
   * limit; the list is empty when the table is empty.
   */
  @Override
  public Object getRealtimeTags(int limit, Continuation $completion) {
    final String _sql = "SELECT DISTINCT * FROM realtimetag order by dbId asc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is the only parameter and is bound before the query is handed to the background
    // call.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<RealtimeTag>>() {
        @Override
        public List<RealtimeTag> call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            // Column indexes are found by name, so the column order of SELECT * does not matter; a
            // missing column throws instead of reading the wrong field.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_session_id");
            final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_session_type");
            final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_ts");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_type");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_value");
            final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_identity");
            final int _cursorIndexOfLine = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_line");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_order");
            final int _cursorIndexOfDurationInMs = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_duration_ms");
            final int _cursorIndexOfKvStore = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_kv");
            final int _cursorIndexOfOsVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_os");
            final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_device");
            final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_network");
            // Initial capacity comes from the cursor's row count, so the list does not grow while
            // filling.
            final List<RealtimeTag> _result = new ArrayList<RealtimeTag>(_cursor.getCount());
            // The cursor starts before its first row, so moveToNext visits each row once and ends
            // after the last.
            while(_cursor.moveToNext()) {
              final RealtimeTag _item;
              final long _tmpDbId;
              // dbId is read without a null check, matching the primitive long the insert binds.
              _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
              final String _tmpSessionId;
              if (_cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpSessionId = null;
              } else {
                _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
              }
              final String _tmpSessionType;
              if (_cursor.isNull(_cursorIndexOfSessionType)) {
                _tmpSessionType = null;
              } else {
                _tmpSessionType = _cursor.getString(_cursorIndexOfSessionType);
              }
              final String _tmpTs;
              if (_cursor.isNull(_cursorIndexOfTs)) {
                _tmpTs = null;
              } else {
                _tmpTs = _cursor.getString(_cursorIndexOfTs);
              }
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfKey)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
              }
              final String _tmpValue;
              if (_cursor.isNull(_cursorIndexOfValue)) {
                _tmpValue = null;
              } else {
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
              }
              final String _tmpIdentity;
              if (_cursor.isNull(_cursorIndexOfIdentity)) {
                _tmpIdentity = null;
              } else {
                _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
              }
              final String _tmpLine;
              if (_cursor.isNull(_cursorIndexOfLine)) {
                _tmpLine = null;
              } else {
                _tmpLine = _cursor.getString(_cursorIndexOfLine);
              }
              final String _tmpOrder;
              if (_cursor.isNull(_cursorIndexOfOrder)) {
                _tmpOrder = null;
              } else {
                _tmpOrder = _cursor.getString(_cursorIndexOfOrder);
              }
              // A NULL duration stays null; any other value is read with getInt into an Integer.
              final Integer _tmpDurationInMs;
              if (_cursor.isNull(_cursorIndexOfDurationInMs)) {
                _tmpDurationInMs = null;
              } else {
                _tmpDurationInMs = _cursor.getInt(_cursorIndexOfDurationInMs);
              }
              final HashMap<String, String> _tmpKvStore;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfKvStore)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfKvStore);
              }
              // The key-value map is converted only when the column holds text; NULL gives a null
              // map without calling the converter.
              if (_tmp == null) {
                _tmpKvStore = null;
              } else {
                _tmpKvStore = converter.toHashMap(_tmp);
              }
              final String _tmpOsVersionName;
              if (_cursor.isNull(_cursorIndexOfOsVersionName)) {
                _tmpOsVersionName = null;
              } else {
                _tmpOsVersionName = _cursor.getString(_cursorIndexOfOsVersionName);
              }
              final String _tmpAppVersionName;
              if (_cursor.isNull(_cursorIndexOfAppVersionName)) {
                _tmpAppVersionName = null;
              } else {
                _tmpAppVersionName = _cursor.getString(_cursorIndexOfAppVersionName);
              }
              final Network _tmpNetwork;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfNetwork)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfNetwork);
              }
              // Unlike the map, the network string is passed to toNetwork even when the column is
              // NULL, so the converter decides what a missing value becomes.
              _tmpNetwork = converter.toNetwork(_tmp_1);
              // Constructor arguments follow the column order of the INSERT, with rt_tag_device
              // feeding the app version slot.
              _item = new RealtimeTag(_tmpDbId,_tmpSessionId,_tmpSessionType,_tmpTs,_tmpType,_tmpKey,_tmpValue,_tmpIdentity,_tmpLine,_tmpOrder,_tmpDurationInMs,_tmpKvStore,_tmpOsVersionName,_tmpAppVersionName,_tmpNetwork);
              _result.add(_item);
            }
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        }
      }, $completion);
  }

  /**
   * Finds the session with the highest session_id whose session_duration is NULL and completes
   * with it, or with null when no such row exists; runs as a read outside any transaction.
   */
  @Override
  public Object deleteRealtimeTags(Continuation $completion) {
    // DESC order with LIMIT 1 picks the newest open session: among ids 4, 7 and 9, all with NULL
    // duration, 9 is returned.
    final String _sql = "SELECT * FROM session WHERE session_duration IS NULL ORDER BY session_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Session>() {
        @Override
        public Session call() throws Exception {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfTsInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ts");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
            final int _cursorIndexOfDurationInSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "session_duration");
            final int _cursorIndexOfApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "session_application");
            final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "session_os");
            final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "session_device");
            final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "session_network");
            final int _cursorIndexOfRtTagsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "session_rt_tags_count");
            final Session _result;
            if(_cursor.moveToFirst()) {
              // The Session is built empty and filled through setters, whereas RealtimeTag
              // receives every field through its constructor.
              _result = new Session();
              final long _tmpDbId;
              _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
              _result.setDbId(_tmpDbId);
              final Long _tmpTsInMillis;
              if (_cursor.isNull(_cursorIndexOfTsInMillis)) {
                _tmpTsInMillis = null;
              } else {
                _tmpTsInMillis = _cursor.getLong(_cursorIndexOfTsInMillis);
              }
              _result.setTsInMillis(_tmpTsInMillis);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              _result.setType(_tmpType);
              final Integer _tmpDurationInSecond;
              if (_cursor.isNull(_cursorIndexOfDurationInSecond)) {
                _tmpDurationInSecond = null;
              } else {
                _tmpDurationInSecond = _cursor.getInt(_cursorIndexOfDurationInSecond);
              }
              _result.setDurationInSecond(_tmpDurationInSecond);
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfApplication)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfApplication);
              }
              // Application, OS and device strings are each passed to the converter even when the
              // column is NULL.
              _result.setApplication(converter.toApplication(_tmp));
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfOs)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfOs);
              }
              _result.setOs(converter.toOs(_tmp_1));
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDevice)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfDevice);
              }
              _result.setDevice(converter.toDevice(_tmp_2));
              final Network _tmpNetwork;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfNetwork)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfNetwork);
              }
              _tmpNetwork = converter.toNetwork(_tmp_3);
              _result.setNetwork(_tmpNetwork);
              final int _tmpRtTagsCount;
              // Read without a null check, matching the unchecked bind in the session insert.
              _tmpRtTagsCount = _cursor.getInt(_cursorIndexOfRtTagsCount);
              _result.setRtTagsCount(_tmpRtTagsCount);
            } else {
              _result = null;
            }
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        }
      }, $completion);
  }

  /**
   * Deletes every tag outside the window of the lowest limit dbIds in one transaction and
   * completes with the number removed; getSessionCount with the same limit reports this number in
   * advance.
   */
  @Override
  public Object getSessionById(final int limit, Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteTagsStatement.acquire();
        int _argIndex = 1;
        // limit fills the only parameter, the LIMIT of the subquery, and is bound before the
        // transaction opens.
        _stmt.bindLong(_argIndex, limit);
        try {
          database.beginTransaction();
          try {
            // The number of deleted rows becomes the result, boxed as an Integer.
            final Integer _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteTagsStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
