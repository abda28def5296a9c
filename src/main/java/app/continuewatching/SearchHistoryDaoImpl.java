/*
 * Keeps a search history in the search_history table through Room. It inserts entries, lists the
 * most recent ones, and removes entries all at once, by exact query text, or beyond the ten
 * newest. Every write goes through CoroutinesRoom.execute inside its own transaction, and the
 * three deletions return the number of rows removed. Inserts come typed through insertAll or
 * untyped through executeBatch, which casts and delegates. Deletions borrow a statement compiled
 * once in the constructor and release it in a finally block, while getRecent acquires a one-off
 * query per call and releases it after reading.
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

import entity.SearchHistoryEntity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<SearchHistoryEntity> insertionAdapter;

    /**
     * Deletes the row whose query text equals the entity's query.
     */
    private final EntityDeletionOrUpdateAdapter<SearchHistoryEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<SearchHistoryEntity> updateAdapter;

    private final SharedSQLiteStatement clearStatement;

    private final SharedSQLiteStatement deleteByQueryStatement;

    private final SharedSQLiteStatement deleteOldStatement;

    public SearchHistoryDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SearchHistoryEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final SearchHistoryEntity entity) {
                // query is bound with bindString and no null branch, so it must be non-null; date
                // is stored as a long and drives the ordering in getRecent and deleteOld.
                statement.bindString(1, entity.getQuery());
                statement.bindLong(2, entity.getDate());
            }

            @Override
            protected String createQuery() {
                // OR REPLACE replaces a row that conflicts on a unique key instead of failing the
                // insert.
                return "INSERT OR REPLACE INTO `search_history` (`query`,`date`) VALUES (?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final SearchHistoryEntity entity) {
                statement.bindString(1, entity.getQuery());
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `search_history` WHERE `query` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistoryEntity>(database) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final SearchHistoryEntity entity) {
                statement.bindString(1, entity.getQuery());
                statement.bindLong(2, entity.getDate());
                // The WHERE key is bound to the same query text as the SET clause, so the update
                // changes only the date of an existing row.
                statement.bindString(3, entity.getQuery());
            }

            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `search_history` SET `query` = ?,`date` = ? WHERE `query` = ?";
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM search_history";
            }
        };
        this.deleteByQueryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes only rows whose query column equals the bound text.
                return "DELETE FROM search_history WHERE `query`= ?";
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Keeps the ten entries with the latest dates and removes the rest. For example,
                // with 12 entries dated 1 to 12 the subquery selects those dated 3 to 12, so the
                // two dated 1 and 2 are deleted. With 10 or fewer entries nothing is deleted, and
                // when dates tie at tenth place the order SQLite returns them decides which
                // survive.
                return "DELETE FROM search_history WHERE `query` NOT IN(SELECT `query` FROM search_history ORDER BY date DESC LIMIT 10)";
            }
        };
    }

    /**
     * The whole array is inserted in one transaction; if any insert throws, the transaction ends
     * without success and none are kept.
     */
    public Object insertAll(final SearchHistoryEntity[] searchHistories,
                            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(searchHistories);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }


    @Override
    public Object deleteAll(final Continuation<? super Integer> continuation) {
        // Clears the table and returns how many rows were removed, 0 for an empty table.
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Acquired before the transaction and released in the outer finally, so the shared
                // statement is returned even if the delete or the commit throws.
                final SupportSQLiteStatement stmt = clearStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        final Integer _result = stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    clearStatement.release(stmt);
                }
            }
        }, continuation);
    }

    // Untyped entry point of the base DAO; delegates to the typed insert.
    @Override
    public Object executeBatch(final Object[] objects, final Continuation continuation) {
        // The cast checks the runtime array type, so an Object[] holding SearchHistoryEntity
        // elements still fails with ClassCastException.
        return insertAll((SearchHistoryEntity[]) objects, continuation);
    }

    @Override
    public Object deleteOld(final Continuation<? super Integer> continuation) {
        // Returns how many entries older than the newest ten were removed, as counted by
        // executeUpdateDelete.
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement stmt = deleteOldStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        final Integer _result = stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteOldStatement.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getRecent(final int limit,
                            final Continuation<? super List<SearchHistoryEntity>> continuation) {
        // SQLite treats a negative LIMIT as no limit, so limit -1 returns every entry, while 0
        // returns an empty list.
        final String _sql = "SELECT * FROM search_history ORDER BY date DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        // Lets Room cancel the query if the awaiting coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<SearchHistoryEntity>>() {
            @Override
            public List<SearchHistoryEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    // The list is presized to the row count and stays empty, not null, when no
                    // entries exist.
                    final List<SearchHistoryEntity> _result = new ArrayList<SearchHistoryEntity>(_cursor.getCount());
                    // moveToNext starts before the first row, so every row is visited in
                    // newest-first order.
                    while (_cursor.moveToNext()) {
                        final SearchHistoryEntity _item;
                        final String _tmpQuery;
                        _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
                        final long _tmpDate;
                        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        _item = new SearchHistoryEntity(_tmpQuery, _tmpDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The one-off query is released after a single read, since each call acquires
                    // its own.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByQuery(final String query, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement stmt = deleteByQueryStatement.acquire();
                int _argIndex = 1;
                // The statement is shared between calls, so each call binds its own query text
                // before the transaction.
                stmt.bindString(_argIndex, query);
                try {
                    database.beginTransaction();
                    try {
                        // Number of rows removed, for example 0 when that query text is not
                        // stored.
                        final Integer _result = stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByQueryStatement.release(stmt);
                }
            }
        }, continuation);
    }

    // Type converters required by this DAO: none.
    public static List emptyList() {
        // Returns the shared immutable empty list; adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }
}
