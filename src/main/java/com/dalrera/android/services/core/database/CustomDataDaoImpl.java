/*
 * Implements CustomDataDao over Room. The constructor builds a replacing insert adapter and two
 * shared delete statements once, all tied to the same RoomDatabase. getByType binds the type
 * through the shared Converters instance and hands the query to CoroutinesRoom.execute, which runs
 * it off the caller and resumes the continuation with the rows. Types are stored as strings, so
 * writing and reading rely on the same Converters mapping for rows to match.
 */
package com.dalrera.android.services.core.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.internal.data.db.CustomDataEntity;
import com.dalrera.android.services.core.internal.data.db.CustomDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class CustomDataDaoImpl implements CustomDataDao {
  private final RoomDatabase __db;

  /**
   * Converters instance shared by the insert binding and the query, so a type is turned into the
   * same string in both directions.
   */
  private final Converters __converters = new Converters();

  private final EntityInsertionAdapter __insertionAdapterOfCustomDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public CustomDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that clashes with an existing primary or unique key replaces
    // the old row instead of failing.
    this.__insertionAdapterOfCustomDataEntity = new EntityInsertionAdapter<CustomDataEntity>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CustomData` (`type`,`key`,`value`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, CustomDataEntity value) {
        String _tmp;
        // The type column holds the converter's string form, not the enum, so a lookup must bind
        // the same converted string.
        _tmp = __converters.fromCustomDataType(value.getType());
        stmt.bindString(1, _tmp);
        stmt.bindString(2, value.getKey());
        stmt.bindString(3, value.getValue());
      }
    };
    // Deletes every CustomData row when run.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM CustomData";
        return _query;
      }
    };
    // Deletes only the rows whose stored type string equals the bound argument.
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM CustomData WHERE type=?";
        return _query;
      }
    };
  }

  // No type converter classes are required by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getByType(final CustomDataType type,
      Continuation<? super List<CustomDataEntity>> continuation) {
    final String _sql = "SELECT *  FROM CustomData WHERE type=?";
    // Takes a pooled query with one argument slot; it is handed back to the pool by the release
    // call in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _tmp;
    // Converts the type exactly as the insert binding does, otherwise the WHERE clause would match
    // nothing.
    _tmp = __converters.fromCustomDataType(type);
    _statement.bindString(_argIndex, _tmp);

    // Cancellation signal handed to CoroutinesRoom.execute so the work can be cancelled along with
    // the coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();

    // The false flag runs the read outside a transaction; the Object return follows the Kotlin
    // suspend convention, with the list delivered through the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable() {
      public List<CustomDataEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once before the loop; a missing column throws instead of
          // reading the wrong data.
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // Sized to the row count; with no matching rows the result is an empty list, never null.
          final List<CustomDataEntity> _result = new ArrayList<CustomDataEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CustomDataEntity _item;
            final CustomDataType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toCustomDataType(_tmp);
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item = new CustomDataEntity(_tmpType,_tmpKey,_tmpValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the statement returns the query to the pool, so
          // _statement must not be used after this.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
