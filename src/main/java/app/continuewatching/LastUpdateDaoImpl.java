/*
 * Reads, writes and deletes rows of the last_update table through Room. Batch inserts arrive
 * either typed through insertAll or untyped through executeBatch, which casts and delegates, and
 * each batch runs as one transaction. getByFeature builds a fresh bound query per call, runs it
 * with a cancellation signal, and releases it once the cursor is read. deleteByFeature borrows a
 * shared statement, runs it in a transaction, and reports how many rows were removed.
 */
package app.continuewatching;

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

import entity.LastUpdateEntity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class LastUpdateDaoImpl implements LastUpdateDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<LastUpdateEntity> insertionAdapter;

    /**
     * Deletes the row whose feature equals the entity's feature; only that key is bound.
     */
    private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<LastUpdateEntity> updateAdapter;

    private final SharedSQLiteStatement deleteByFeatureStatement;

    public LastUpdateDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LastUpdateEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                               final LastUpdateEntity entity) {
                // feature and version are bound with bindString and no null branch, so both must
                // be non-null; last_update is stored as a long.
                statement.bindString(1, entity.getFeature());
                statement.bindString(2, entity.getVersion());
                statement.bindLong(3, entity.getLastUpdate());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE turns an insert that conflicts on a unique key into a replacement of
                // the existing row.
                return "INSERT OR REPLACE INTO `last_update` (`feature`,`version`,`last_update`) VALUES (?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(database) {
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
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LastUpdateEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                               final LastUpdateEntity entity) {
                statement.bindString(1, entity.getFeature());
                statement.bindString(2, entity.getVersion());
                statement.bindLong(3, entity.getLastUpdate());
                // The fourth placeholder is the WHERE key, bound to the same feature as the SET
                // clause, so the row is found by its feature and keeps it.
                statement.bindString(4, entity.getFeature());
            }

            @Override
            protected String createQuery() {
                // OR ABORT stops the statement on a constraint conflict and undoes that
                // statement's changes.
                return "UPDATE OR ABORT `last_update` SET `feature` = ?,`version` = ?,`last_update` = ? WHERE `feature` = ?";
            }
        };
        this.deleteByFeatureStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM last_update WHERE feature = ?";
            }
        };
    }

    /**
     * All entities in the array are inserted inside one transaction, so if any insert throws none
     * of them are kept; an empty array commits an empty transaction.
     */
    public Object insertAll(final LastUpdateEntity[] models,
                            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(models);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    // Untyped entry point of the base DAO; delegates to the typed insert.
    @Override
    public Object executeBatch(final Object[] objects, final Continuation continuation) {
        // The cast checks the runtime array type: an Object[] that holds only LastUpdateEntity
        // elements still throws ClassCastException, so callers must pass a LastUpdateEntity[].
        return insertAll((LastUpdateEntity[]) objects, continuation);
    }

    @Override
    public Object getByFeature(final String feature,
                               final Continuation<? super LastUpdateEntity> continuation) {
        // There is no LIMIT; if more than one row matches, only the first one the cursor returns
        // is mapped.
        final String _sql = "SELECT * FROM last_update WHERE feature = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, feature);
        // The signal lets Room cancel the running query when the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LastUpdateEntity>() {
            @Override
            public LastUpdateEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
                    final int _cursorIndexOfVersion2 = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
                    final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
                    final LastUpdateEntity _result;
                    if (_cursor.moveToFirst()) {
                        final String _tmpFeature;
                        _tmpFeature = _cursor.getString(_cursorIndexOfFeature);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion2);
                        final long _tmpLastUpdate;
                        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                        _result = new LastUpdateEntity(_tmpFeature, _tmpVersion, _tmpLastUpdate);
                    } else {
                        // No matching row yields null rather than an exception.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // This query was acquired for a single call, so it is released here together
                    // with the cursor, unlike a LiveData query that is reused.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByFeature(final String feature, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement stmt = deleteByFeatureStatement.acquire();
                int _argIndex = 1;
                // The statement is shared between calls, so each call binds its own feature before
                // the transaction starts.
                stmt.bindString(_argIndex, feature);
                try {
                    database.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of rows removed, for example 0
                        // when no row has that feature.
                        final Integer _result = stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByFeatureStatement.release(stmt);
                }
            }
        }, continuation);
    }

    // Type converters required by this DAO: none.
    public static List emptyList() {
        // Returns the shared immutable empty list from java.util.Collections; callers cannot add
        // to it.
        return Collections.emptyList();
    }
}
