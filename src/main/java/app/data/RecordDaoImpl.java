/*
 * Maps RecordEntity objects to and from the record_entity SQLite table through Room. Each write
 * hands a Callable to CoroutinesRoom.execute, opens an explicit transaction, runs an adapter or
 * shared statement, and marks success before endTransaction, so a failing batch rolls back whole.
 * Reads acquire a pooled RoomSQLiteQuery, bind arguments, and map every column by name into a new
 * RecordEntity, turning nullable columns into null and the images column back from JSON through
 * one shared converter. Delete and update find rows by the pair recording_id and begin_timestamp.
 * observeItems wraps its query in LiveData that reruns whenever record_entity changes.
 */
package app.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import com.dalrera.android.tv.record.database.converter.RecordImageListConverter;

import kotlin.coroutines.Continuation;

import records.RecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every adapter, statement and query below is bound to the one RoomDatabase passed to the
 * constructor, so all reads and writes share its connections, transactions and invalidation
 * tracking.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDaoImpl implements ItemRepository {
  // Database behind every query, transaction and LiveData invalidation in this class; held for the
  // object's whole lifetime.
  private final RoomDatabase __db;

  // Upsert adapter: under INSERT OR REPLACE a row that collides with an existing one on a
  // uniqueness constraint replaces it, so insertAll overwrites rather than fails.
  private final EntityInsertionAdapter<RecordEntity> __insertionAdapterOfRecordEntity;

  private final EntityInsertionAdapter<RecordEntity> __insertionAdapterOfRecordEntity_1;

  // Deletes match on recording_id together with begin_timestamp; only those two fields of each
  // passed entity are read, so the other fields may hold anything.
  private final EntityDeletionOrUpdateAdapter<RecordEntity> __deletionAdapterOfRecordEntity;

  // Rewrites all thirteen columns of the row found by the entity's own recording_id and
  // begin_timestamp; an entity with no matching row changes nothing and is not inserted.
  private final EntityDeletionOrUpdateAdapter<RecordEntity> __updateAdapterOfRecordEntity;

  // Compiled statement reused by the no-argument deleteAll; each acquire must be paired with a
  // release so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Single converter shared by all binders and readers; the images list is stored as JSON text and
  // must round-trip through toJson and fromJson.
  private final RecordImageListConverter __recordImageListConverter = new RecordImageListConverter();

  // Only wires each adapter and the shared statement to __db; no SQL runs here.
  public RecordDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordEntity = new EntityInsertionAdapter<RecordEntity>(__db) {
      @Override
      protected String createQuery() {
        // The thirteen placeholders follow the column list order, and bind below fills positions 1
        // through 13 in that same order, so changing one side requires changing the other.
        return "INSERT OR REPLACE INTO `record_entity` (`recording_id`,`title`,`subtitle`,`epg_id`,`diffusion_id`,`plurimedia_id`,`begin_timestamp`,`end_timestamp`,`begin_margin`,`end_margin`,`images`,`category`,`expire_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RecordEntity entity) {
        // recording_id, title and epg_id are bound with bindString and no null check, so entities
        // are expected to carry non-null values for them.
        statement.bindString(1, entity.getRecordingId());
        statement.bindString(2, entity.getTitle());
        // Nullable columns (subtitle, diffusion_id, plurimedia_id, category, expire_timestamp) get
        // bindNull instead, so a missing value is stored as SQL NULL.
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindString(4, entity.getEpgId());
        if (entity.getDiffusionId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDiffusionId());
        }
        if (entity.getPlurimediaId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlurimediaId());
        }
        // Timestamps and margins are primitive longs bound as they are; the update binder uses the
        // same positions 7 to 10.
        statement.bindLong(7, entity.getBeginTimestamp());
        statement.bindLong(8, entity.getEndTimestamp());
        statement.bindLong(9, entity.getBeginMargin());
        statement.bindLong(10, entity.getEndMargin());
        // The images list becomes one JSON string in column 11; readers reverse this with
        // fromJson, so the stored format is whatever the converter emits.
        final String _tmp = __recordImageListConverter.toJson(entity.getImages());
        statement.bindString(11, _tmp);
        if (entity.getCategory() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCategory());
        }
        // getExpireTimestamp returns a boxed Long; checking for null first keeps bindLong from
        // unboxing null, which would throw NullPointerException.
        if (entity.getExpireTimestamp() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getExpireTimestamp());
        }
      }
    };
    this.__insertionAdapterOfRecordEntity_1 = new EntityInsertionAdapter<RecordEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `record_entity` (`recording_id`,`title`,`subtitle`,`epg_id`,`diffusion_id`,`plurimedia_id`,`begin_timestamp`,`end_timestamp`,`begin_margin`,`end_margin`,`images`,`category`,`expire_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RecordEntity entity) {
        statement.bindString(1, entity.getRecordingId());
        statement.bindString(2, entity.getTitle());
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindString(4, entity.getEpgId());
        if (entity.getDiffusionId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDiffusionId());
        }
        if (entity.getPlurimediaId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlurimediaId());
        }
        statement.bindLong(7, entity.getBeginTimestamp());
        statement.bindLong(8, entity.getEndTimestamp());
        statement.bindLong(9, entity.getBeginMargin());
        statement.bindLong(10, entity.getEndMargin());
        final String _tmp = __recordImageListConverter.toJson(entity.getImages());
        statement.bindString(11, _tmp);
        if (entity.getCategory() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCategory());
        }
        if (entity.getExpireTimestamp() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getExpireTimestamp());
        }
      }
    };
    this.__deletionAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
      @Override
      protected String createQuery() {
        // Example: an entity with recording id r1 and begin timestamp 1000 removes only the row
        // r1/1000; a row r1/2000 is kept.
        return "DELETE FROM `record_entity` WHERE `recording_id` = ? AND `begin_timestamp` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RecordEntity entity) {
        statement.bindString(1, entity.getRecordingId());
        statement.bindLong(2, entity.getBeginTimestamp());
      }
    };
    this.__updateAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; the key columns are
        // set to the same values used in WHERE, so they stay unchanged.
        return "UPDATE OR ABORT `record_entity` SET `recording_id` = ?,`title` = ?,`subtitle` = ?,`epg_id` = ?,`diffusion_id` = ?,`plurimedia_id` = ?,`begin_timestamp` = ?,`end_timestamp` = ?,`begin_margin` = ?,`end_margin` = ?,`images` = ?,`category` = ?,`expire_timestamp` = ? WHERE `recording_id` = ? AND `begin_timestamp` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final RecordEntity entity) {
        statement.bindString(1, entity.getRecordingId());
        statement.bindString(2, entity.getTitle());
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindString(4, entity.getEpgId());
        if (entity.getDiffusionId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDiffusionId());
        }
        if (entity.getPlurimediaId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlurimediaId());
        }
        statement.bindLong(7, entity.getBeginTimestamp());
        statement.bindLong(8, entity.getEndTimestamp());
        statement.bindLong(9, entity.getBeginMargin());
        statement.bindLong(10, entity.getEndMargin());
        final String _tmp = __recordImageListConverter.toJson(entity.getImages());
        statement.bindString(11, _tmp);
        if (entity.getCategory() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCategory());
        }
        if (entity.getExpireTimestamp() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getExpireTimestamp());
        }
        // Positions 14 and 15 repeat the key for the WHERE clause, read from the same entity as
        // positions 1 and 7.
        statement.bindString(14, entity.getRecordingId());
        statement.bindLong(15, entity.getBeginTimestamp());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in record_entity is removed.
        final String _query = "DELETE FROM record_entity";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final Object[] items,
      final Continuation continuation) {
    // Goes through insertRecords, so items are written with the replace-on-conflict adapter in one
    // transaction; the cast needs an array whose runtime type is RecordEntity[], and a plain
    // Object[] throws ClassCastException even when every element is a RecordEntity.
    return RecordDaoImpl.this.insertRecords((RecordEntity[]) items, continuation);
  }

  @Override
  public Object getByRecordingIds(final List recordingIds,
      final Continuation continuation) {
    // Builds an IN list sized to the input: for three ids the SQL ends in IN (?,?,?), and for an
    // empty list in IN (), which SQLite accepts and which matches no rows.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM record_entity WHERE recording_id IN (");
    final int _inputSize = recordingIds.size();
    // one placeholder per requested recording id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    final String _sql = _stringBuilder.append(")").toString();
    // The pooled query is acquired with exactly one argument slot per placeholder and is released
    // in the finally block once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Ids are bound in list order starting at index 1; a duplicate id still returns its row once
    // because IN tests membership, and with no ORDER BY the rows do not follow input order.
    for (String _recordingId : (List<String>) recordingIds) {
      _statement.bindString(_argIndex, _recordingId);
      _argIndex++;
    }
    // Lets coroutine cancellation be signalled to the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs the Callable through Room's coroutine bridge without a transaction; the returned Object
    // is either the list or the coroutine suspension marker, as for any suspending call seen from
    // Java.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        // false asks DBUtil not to copy the cursor, so it is read directly and must be closed
        // below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, not position, so the SELECT * order does not matter; a
          // column missing from the result makes getColumnIndexOrThrow throw before any row is
          // read.
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          // Presizes the list to the row count so it never grows while rows are read.
          final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
          // Each row becomes one new RecordEntity; no matching rows gives an empty list, never
          // null.
          while (_cursor.moveToNext()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSubtitle;
            // Nullable text columns are tested with isNull first so SQL NULL reaches the entity as
            // Java null.
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final long _tmpBeginTimestamp;
            // Non-null numeric columns are read straight into primitives.
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List _tmpImages;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfImages);
            // images is read without a null check and handed to fromJson, so the column is
            // expected to hold the JSON written by the binders.
            _tmpImages = __recordImageListConverter.fromJson(_tmp);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            // expire_timestamp is kept as a boxed Long so NULL survives as null instead of
            // becoming 0.
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            // Constructor arguments follow the table's column order; keep them aligned with the
            // thirteen reads above.
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpCategory,_tmpExpireTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both run even if mapping throws: the cursor is closed first, then the query goes back
          // to Room's pool and must not be touched again here.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Deletes the rows keyed like the given entities, in one transaction.
  @Override
  public Object deleteAll(final Object[] items, final Continuation continuation) {
    // true asks Room for a transactional context; the explicit begin and end below then wrap every
    // deletion so the batch commits together or not at all.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same cast precondition as insertAll: the array's runtime type must be RecordEntity[].
          // An entity whose key matches no row deletes nothing and raises no error.
          __deletionAdapterOfRecordEntity.handleMultiple((RecordEntity[]) items);
          // Reached only after every item is handled; if handleMultiple throws, this is skipped
          // and endTransaction rolls all deletions back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Commits when marked successful, otherwise rolls back; placed in finally so the
          // transaction is closed on every path.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateAll(final Object[] items,
      final Continuation continuation) {
    // Goes through updateRecords; the array must have runtime type RecordEntity[] for the cast to
    // succeed.
    return RecordDaoImpl.this.updateRecords((RecordEntity[]) items, continuation);
  }

  @Override
  public LiveData<List<RecordEntity>> observeItems() {
    // The query has no arguments, so one acquired statement serves every rerun of the LiveData
    // query.
    final String _sql = "SELECT * FROM record_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Registers the query on record_entity with the invalidation tracker: the Callable runs when
    // the LiveData becomes active and again after each change to that table, and false means
    // reruns happen outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"record_entity"}, false, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        // Called on each invalidation, so every run opens and fully reads a fresh cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List _tmpImages;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __recordImageListConverter.fromJson(_tmp);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpCategory,_tmpExpireTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must survive for later reruns, so it is
          // not released.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this Callable is finalized, because the
        // LiveData may call it again at any time before that.
        _statement.release();
      }
    });
  }

  @Override
  public Object getByEpgId(String epgId, long beginTimestamp, long endTimestamp,
      Continuation continuation) {
    // A row matches when its stored span covers the requested one: begin_timestamp at or before
    // the given begin and end_timestamp at or after the given end. Example: a row 1000 to 2000
    // matches a request 1200 to 1800 but not 900 to 1800; LIMIT 1 keeps one row when several cover
    // it.
    final java.lang.String _sql = "SELECT * FROM record_entity WHERE epg_id = ? AND begin_timestamp <= ? AND end_timestamp >= ? LIMIT 1";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Indices 1 to 3 follow the placeholders in order: epg id, then begin, then end.
    _statement.bindString(_argIndex, epgId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, beginTimestamp);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTimestamp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordEntity>() {
      @Override
      public RecordEntity call() throws Exception {
        // Same name-based column mapping as getByRecordingIds, but at most one row is read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          final RecordEntity _result;
          // Only the first row is mapped; with no matching row the result is null, which the
          // caller receives as the suspend result.
          if(_cursor.moveToFirst()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List _tmpImages;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __recordImageListConverter.fromJson(_tmp);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpCategory,_tmpExpireTimestamp);
            _result = _item;
          }
          else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here because this query runs once, unlike the LiveData query above.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByDiffusionIdAndEpgId(String diffusionId, String epgId,
      Continuation continuation) {
    // Both values are compared with =, so a row whose diffusion_id is NULL can never match; there
    // is no LIMIT, so several rows may come back.
    final java.lang.String _sql = "SELECT * FROM record_entity WHERE diffusion_id = ? AND epg_id = ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindString(_argIndex, diffusionId);
    _argIndex = 2;
    _statement.bindString(_argIndex, epgId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordEntity>() {
      @Override
      public RecordEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          final RecordEntity _result;
          // Only the first returned row is mapped and the rest are ignored; with no ORDER BY,
          // which row comes first is up to SQLite. No row gives null.
          if (_cursor.moveToFirst()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List _tmpImages;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = __recordImageListConverter.fromJson(_tmp);
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpCategory,_tmpExpireTimestamp);
            _result = _item;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation continuation) {
    // Clears the table in a write transaction using the shared compiled statement instead of a
    // fresh query.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction starts and released in the outer finally, so the
        // statement goes back to the pool even if the delete or commit fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The returned count of removed rows is discarded; an empty table simply deletes
            // nothing and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  public Object insertRecords(final RecordEntity[] items,
      final Continuation continuation) {
    // Target of insertAll; the explicit begin and end make the whole array a single commit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity goes through INSERT OR REPLACE; an empty array executes no insert and
          // commits an empty transaction.
          __insertionAdapterOfRecordEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  public Object updateRecords(final RecordEntity[] items,
      final Continuation continuation) {
    // Target of updateAll; all updates of the array share one transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A constraint violation under OR ABORT throws here, skipping setTransactionSuccessful,
          // so earlier updates from the same array are rolled back too.
          __updateAdapterOfRecordEntity.handleMultiple(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Empty because the only converter used here is created directly as a field rather than supplied
  // from outside.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }
}
