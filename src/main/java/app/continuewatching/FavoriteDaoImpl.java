/*
 * Stores and watches rows of the favorite table through Room. Writes (insert, delete-all) are
 * wrapped as suspending calls by CoroutinesRoom.execute, and each runs in its own explicit
 * transaction that is committed only after the statement succeeds. Reads are exposed as LiveData
 * built on the database's invalidation tracker, so the bound query re-runs whenever the favorite
 * table changes while observed. Each run maps at most one row into a ContinueWatchingModel.
 * Reusable statements are created once in the constructor, and every acquire is matched by a
 * release, either in a finally block or, for LiveData queries, when the callable is finalized.
 */
package app.continuewatching;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.ContinueWatchingModel;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class FavoriteDaoImpl implements ContinueWatchingStore {

    /**
     * Owner of every adapter and statement below; all transactions in this class begin and end on
     * it.
     */
    private final RoomDatabase database;

    /**
     * Binds a ContinueWatchingModel to the four placeholders of the upsert, in column order
     * favoriteId, productId, plurimediaId, universe.
     */
    private final EntityInsertionAdapter<ContinueWatchingModel> insertionAdapter;

    /**
     * Shared statements are compiled once and handed out by acquire; each caller must release what
     * it acquired so the next call can reuse the statement.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByProductStatement;

    private final SharedSQLiteStatement deleteByPlurimediaStatement;

    public FavoriteDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ContinueWatchingModel>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement, final ContinueWatchingModel entity) {
                // The id passes through nullif(?, 0) in the query, so a model with favoriteId 0 is
                // written with a NULL id and the table assigns the key, while any other value is
                // written as given.
                statement.bindLong(1, entity.getFavoriteId());
                // productId and plurimediaId are nullable; a null is bound as SQL NULL rather than
                // passed to bindString.
                if (entity.getProductId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getProductId());
                }
                if (entity.getPlurimediaId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPlurimediaId());
                }
                // universe has no null branch, so callers must supply a non-null value.
                statement.bindString(4, entity.getUniverse());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that conflicts on a unique key be deleted and replaced
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `favorite` (`favoriteId`,`productId`,`plurimediaId`,`universe`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite";
            }
        };
        this.deleteByProductStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Comparison with = never matches NULL, so rows whose productId is NULL are never
                // removed by this statement; the same holds for plurimediaId below.
                return "DELETE FROM favorite WHERE productId = ? ";
            }
        };
        this.deleteByPlurimediaStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite WHERE plurimediaId = ? ";
            }
        };
    }

    @Override
    public Object insert(final ContinueWatchingModel item, final Continuation<? super Long> continuation) {
        // The true flag marks this as a transactional write for Room; the callable runs off the
        // caller's thread and its result resumes the continuation.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    // Returns the row id SQLite reports for the written row, which is the
                    // generated key when the id was bound as NULL.
                    final Long idLong = insertionAdapter.insertAndReturnId(item);
                    // Marking success before endTransaction commits the write; if
                    // insertAndReturnId throws, the finally block ends the transaction unmarked
                    // and the insert is rolled back.
                    database.setTransactionSuccessful();
                    return idLong;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> continuation) {
        // The deleted-row count from executeUpdateDelete is discarded, so callers only learn that
        // the delete completed.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired outside the transaction and released in the outer
                // finally, so it is returned even when the delete or the commit throws.
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteAllStatement.release(stmt);
                }
            }
        }, continuation);
    }


    @Override
    public LiveData<ContinueWatchingModel> observeByProductId(final String productId) {
        // LIMIT 1 means at most one model is emitted; with several matching rows, the one returned
        // is whichever SQLite yields first, since there is no ORDER BY.
        final String _sql = "SELECT * FROM favorite WHERE productId = ? LIMIT 1";
        // The query is acquired and bound once here and reused for every re-run of the LiveData,
        // so the productId is fixed for the lifetime of the returned object.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, productId);
        // Passing the favorite table makes the invalidation tracker re-run the callable after any
        // write to that table while the LiveData is active; false means the query is not wrapped
        // in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"favorite"}, false, new Callable<ContinueWatchingModel>() {
            @Override
            public ContinueWatchingModel call() throws Exception {
                ContinueWatchingModel _result = null;
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name on each run; a missing column throws
                    // instead of reading the wrong field.
                    final int _cursorIndexOfFavoriteId = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteId");
                    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
                    final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(cursor, "plurimediaId");
                    final int _cursorIndexOfUniverse = CursorUtil.getColumnIndexOrThrow(cursor, "universe");
                    // An empty cursor leaves _result null, so observers receive null when no row
                    // matches.
                    if (cursor.moveToFirst()) {
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = cursor.getLong(_cursorIndexOfFavoriteId);
                        final String _tmpProductId;
                        if (cursor.isNull(_cursorIndexOfProductId)) {
                            _tmpProductId = null;
                        } else {
                            _tmpProductId = cursor.getString(_cursorIndexOfProductId);
                        }
                        final String _tmpPlurimediaId;
                        if (cursor.isNull(_cursorIndexOfPlurimediaId)) {
                            _tmpPlurimediaId = null;
                        } else {
                            _tmpPlurimediaId = cursor.getString(_cursorIndexOfPlurimediaId);
                        }
                        final String _tmpUniverse;
                        _tmpUniverse = cursor.getString(_cursorIndexOfUniverse);
                        _result = new ContinueWatchingModel(_tmpFavoriteId, _tmpProductId, _tmpPlurimediaId, _tmpUniverse);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the query must stay open for later
                    // re-runs.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The bound query is released only when this callable is garbage collected,
                // because the LiveData may run it again at any time before that.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<ContinueWatchingModel> observeByPlurimediaId(final String plurimediaId) {
        // Same flow as observeByProductId, keyed on plurimediaId; a row whose plurimediaId is NULL
        // never matches.
        final String _sql = "SELECT * FROM favorite WHERE plurimediaId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, plurimediaId);
        return database.getInvalidationTracker().createLiveData(new String[]{"favorite"}, false, new Callable<ContinueWatchingModel>() {
            @Override
            public ContinueWatchingModel call() throws Exception {
                ContinueWatchingModel _result = null;
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfFavoriteId = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteId");
                    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
                    final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(cursor, "plurimediaId");
                    final int _cursorIndexOfUniverse = CursorUtil.getColumnIndexOrThrow(cursor, "universe");
                    if (cursor.moveToFirst()) {
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = cursor.getLong(_cursorIndexOfFavoriteId);
                        final String _tmpProductId;
                        if (cursor.isNull(_cursorIndexOfProductId)) {
                            _tmpProductId = null;
                        } else {
                            _tmpProductId = cursor.getString(_cursorIndexOfProductId);
                        }
                        final String _tmpPlurimediaId;
                        if (cursor.isNull(_cursorIndexOfPlurimediaId)) {
                            _tmpPlurimediaId = null;
                        } else {
                            _tmpPlurimediaId = cursor.getString(_cursorIndexOfPlurimediaId);
                        }
                        final String _tmpUniverse;
                        _tmpUniverse = cursor.getString(_cursorIndexOfUniverse);
                        _result = new ContinueWatchingModel(_tmpFavoriteId, _tmpProductId, _tmpPlurimediaId, _tmpUniverse);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<ContinueWatchingModel> observeByProductOrPlurimediaId(final String productId, final String plurimediaId) {
        // A row matches when either column equals its argument; for example, productId "a" and
        // plurimediaId "b" match a row with productId "a" and any plurimediaId, and LIMIT 1 keeps
        // only the first such row.
        final String _sql = "SELECT * FROM favorite WHERE productId = ? OR plurimediaId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindString(_argIndex, productId);
        // Placeholders are numbered from 1 in the order they appear, so productId fills the first
        // and plurimediaId the second.
        _argIndex = 2;
        _statement.bindString(_argIndex, plurimediaId);
        return database.getInvalidationTracker().createLiveData(new String[]{"favorite"}, false, new Callable<ContinueWatchingModel>() {
            @Override
            public ContinueWatchingModel call() throws Exception {
                ContinueWatchingModel _result = null;
                final Cursor cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfFavoriteId = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteId");
                    final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
                    final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(cursor, "plurimediaId");
                    final int _cursorIndexOfUniverse = CursorUtil.getColumnIndexOrThrow(cursor, "universe");
                    if (cursor.moveToFirst()) {
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = cursor.getLong(_cursorIndexOfFavoriteId);
                        final String _tmpProductId;
                        if (cursor.isNull(_cursorIndexOfProductId)) {
                            _tmpProductId = null;
                        } else {
                            _tmpProductId = cursor.getString(_cursorIndexOfProductId);
                        }
                        final String _tmpPlurimediaId;
                        if (cursor.isNull(_cursorIndexOfPlurimediaId)) {
                            _tmpPlurimediaId = null;
                        } else {
                            _tmpPlurimediaId = cursor.getString(_cursorIndexOfPlurimediaId);
                        }
                        final String _tmpUniverse;
                        _tmpUniverse = cursor.getString(_cursorIndexOfUniverse);
                        _result = new ContinueWatchingModel(_tmpFavoriteId, _tmpProductId, _tmpPlurimediaId, _tmpUniverse);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Type converters required by this DAO: none.
    public static List emptyList() {
        // Returns the shared immutable empty list from java.util.Collections; adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
