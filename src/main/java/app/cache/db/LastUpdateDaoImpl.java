/*
 * Room-backed store that keeps one long timestamp per feature key in the last_update table. The
 * constructor binds insert, delete and update adapters and a shared delete statement to the given
 * database. Each public method wraps its SQL in a Callable and hands it to CoroutinesRoom.execute,
 * which runs it against that database and resumes the continuation with the result. The two writes
 * pass true as the transaction flag and also open an explicit transaction. The read passes false
 * plus a cancellation signal. insertAll from BaseDao funnels into insertBatch.
 */
package app.cache.db;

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

import app.storage.LastUpdateEntity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class LastUpdateDaoImpl implements LastUpdateDao {
    /**
     * Shared by every adapter and statement built in the constructor, so all of them work on this
     * one database.
     */
    private final RoomDatabase __db;
    /**
     * Used by insertBatch; Room compiles its statement once and reuses it across inserts.
     */
    private final EntityInsertionAdapter<LastUpdateEntity> __insertionAdapterOfLastUpdateEntity;
    private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> __deletionAdapterOfLastUpdateEntity;
    private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> __updateAdapterOfLastUpdateEntity;
    /**
     * Reused across deleteByFeature calls, so every acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFeature;
    public LastUpdateDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLastUpdateEntity = new EntityInsertionAdapter<LastUpdateEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final LastUpdateEntity entity) {
                // Bind positions 1 and 2 follow the column order in the INSERT text below;
                // reordering one without the other stores values in the wrong columns.
                statement.bindString(1, entity.getFeature());
                statement.bindLong(2, entity.getLastUpdate());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE means a uniqueness conflict replaces the existing row instead of
                // failing the batch.
                return "INSERT OR REPLACE INTO `last_update` (`feature`,`last_update`) VALUES (?,?)";
            }
        };
        this.__deletionAdapterOfLastUpdateEntity = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final LastUpdateEntity entity) {
                statement.bindString(1, entity.getFeature());
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `last_update` WHERE `feature` = ?";
            }
        };
        this.__updateAdapterOfLastUpdateEntity = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final LastUpdateEntity entity) {
                statement.bindString(1, entity.getFeature());
                statement.bindLong(2, entity.getLastUpdate());
                // The feature is bound twice, at position 1 as the new value and at position 3 as
                // the WHERE key, both from the same entity, so this adapter cannot change a row's
                // key.
                statement.bindString(3, entity.getFeature());
            }

            @Override
            protected String createQuery() {
                // OR ABORT stops this statement on a constraint violation rather than replacing
                // anything.
                return "UPDATE OR ABORT `last_update` SET `feature` = ?,`last_update` = ? WHERE `feature` = ?";
            }
        };
        this.__preparedStmtOfDeleteByFeature = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM last_update WHERE feature = ?";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final Object[] entities,
            final Continuation<? super Unit> continuation) {
        // The cast needs the array's runtime type to be LastUpdateEntity[]; an Object[] that
        // merely holds entities throws ClassCastException here.
        return insertBatch((LastUpdateEntity[]) entities, continuation);
    }

    @Override
    public Object getLastUpdate(final String feature,
            final Continuation<? super LastUpdateEntity> continuation) {
        final String _sql = "SELECT * FROM last_update WHERE feature = ?";
        // Takes a pooled query with one argument slot; it is handed back in the finally below once
        // the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, feature);
        // Passed to execute so that cancelling the calling coroutine can interrupt the running
        // query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LastUpdateEntity>() {
            @Override
            public LastUpdateEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Throws IllegalArgumentException if the result set has no such column,
                    // instead of returning -1.
                    final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
                    final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
                    final LastUpdateEntity _result;
                    // Only the first row is read; an empty result yields null, so callers must
                    // handle a missing entity.
                    if (_cursor.moveToFirst()) {
                        final String _tmpFeature;
                        _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
                        final long _tmpLastUpdate;
                        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                        _result = new LastUpdateEntity(_tmpFeature,_tmpLastUpdate);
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
    public Object deleteByFeature(final String feature,
            final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFeature.acquire();
                int _argIndex = 1;
                _stmt.bindString(_argIndex, feature);
                try {
                    __db.beginTransaction();
                    try {
                        // Returns how many rows were deleted: 0 when no row has that feature, 1
                        // for a single match.
                        final Integer _result = _stmt.executeUpdateDelete();
                        // Marking success before endTransaction commits the delete; if
                        // executeUpdateDelete throws, endTransaction runs without it and rolls the
                        // delete back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    // Hands the shared statement back so the next deleteByFeature can reuse it.
                    __preparedStmtOfDeleteByFeature.release(_stmt);
                }
            }
        }, continuation);
    }

    public Object insertBatch(final LastUpdateEntity[] entities,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // All entities are written inside one transaction. For example, with three
                    // entities where the second fails, none of the three is kept.
                    __insertionAdapterOfLastUpdateEntity.insert(entities);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the immutable empty list from Collections, so adding to it throws.
     */
    public static List<Class<?>> empty() {
        return Collections.emptyList();
    }
}
