/*
 * Reads and writes last_update rows of feature, version and a long last_update value through a
 * Room database. Writes go through prebuilt adapters or a shared delete statement, inside a
 * transaction run by CoroutinesRoom.execute. Reads select by feature and map only the first
 * matching row into a CacheEntry, or yield null when no row matches. getLastUpdate is a one-shot
 * suspending read, while getLastUpdateLiveData keeps its bound query and recomputes whenever
 * last_update changes. The generic insert casts its array and forwards to insertUpdates.
 */
package app.store2;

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
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import program.CacheEntry;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("ALL")
public final class LastUpdateDaoImpl implements LastUpdateDao {
    /**
     * Every statement and query in this class runs against this database.
     */
    private final RoomDatabase database;
    /**
     * Binds feature, version and last_update to placeholders 1 to 3 in the same order as the
     * column list; a row that conflicts on a unique constraint is replaced.
     */
    private final EntityInsertionAdapter<CacheEntry> insertionAdapter;
    /**
     * Deletes by feature alone, so only that field of each entry matters.
     */
    private final EntityDeletionOrUpdateAdapter<CacheEntry> deleteAdapter;
    /**
     * Placeholders 1 to 3 take the new values, and placeholder 4 binds the feature again for the
     * WHERE clause, so the row is located by its feature.
     */
    private final EntityDeletionOrUpdateAdapter<CacheEntry> updateAdapter;
    /**
     * Takes one feature parameter, which is bound afresh after each acquire and before execution.
     */
    private final SharedSQLiteStatement deleteByFeatureStatement;

    public LastUpdateDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<CacheEntry>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, CacheEntry cacheEntry) {
                statement.bindString(1, cacheEntry.getFeature());
                statement.bindString(2, cacheEntry.getVersion());
                statement.bindLong(3, cacheEntry.getLastUpdate());
            }

            public String createQuery() {
                return "INSERT OR REPLACE INTO `last_update` (`feature`,`version`,`last_update`) VALUES (?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CacheEntry>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, CacheEntry cacheEntry) {
                statement.bindString(1, cacheEntry.getFeature());
            }

            public String createQuery() {
                return "DELETE FROM `last_update` WHERE `feature` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CacheEntry>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, CacheEntry cacheEntry) {
                statement.bindString(1, cacheEntry.getFeature());
                statement.bindString(2, cacheEntry.getVersion());
                statement.bindLong(3, cacheEntry.getLastUpdate());
                statement.bindString(4, cacheEntry.getFeature());
            }

            public String createQuery() {
                return "UPDATE OR ABORT `last_update` SET `feature` = ?,`version` = ?,`last_update` = ? WHERE `feature` = ?";
            }
        };
        this.deleteByFeatureStatement = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "DELETE FROM last_update WHERE feature = ?";
            }
        };
    }

    /**
     * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    public Object insert(Object[] entities, Continuation<? super Unit> continuation) {
        // The array's runtime type must be CacheEntry[], or this cast throws ClassCastException.
        return insertUpdates((CacheEntry[]) entities, continuation);
    }

    // Batch deletion is not provided for this table.
    public Object delete(Object[] entities, Continuation<? super Unit> continuation) {
        return null;
    }

    public Object getLastUpdate(final String feature, Continuation<? super CacheEntry> continuation) {
        String sql = "SELECT * FROM last_update WHERE feature = ?";
        // The 1 is the number of bind arguments; the feature is bound here, before the callable
        // runs on the database executor.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(sql, 1);
        acquire.bindString(1, feature);
        // The false flag runs the read outside a transaction; the query is used once, so the
        // finally below releases it.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<CacheEntry>() {
            public CacheEntry call() {
                CacheEntry cacheEntry;
                Cursor query = DBUtil.query(LastUpdateDaoImpl.this.database, acquire, false, (CancellationSignal) null);
                try {
                    // Indexes are looked up by name because SELECT * fixes no column order; a
                    // missing column throws IllegalArgumentException.
                    int cursorColumn = CursorUtil.getColumnIndexOrThrow(query, "feature");
                    int cursorColumn2 = CursorUtil.getColumnIndexOrThrow(query, "version");
                    int cursorColumn3 = CursorUtil.getColumnIndexOrThrow(query, "last_update");
                    // Only the first row is read. For example, with no row for the given feature
                    // the result is null rather than an exception.
                    if (query.moveToFirst()) {
                        String string = query.getString(cursorColumn);
                        String version = query.getString(cursorColumn2);
                        cacheEntry = new CacheEntry(string, version, query.getLong(cursorColumn3));
                    } else {
                        cacheEntry = null;
                    }
                    return cacheEntry;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    public LiveData<CacheEntry> getLastUpdateLiveData(final String feature) {
        String sql = "SELECT * FROM last_update WHERE feature = ?";
        // The feature is bound once here and stays fixed for every recomputation of the returned
        // LiveData.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(sql, 1);
        acquire.bindString(1, feature);
        // Observes the whole last_update table, so a write for any feature recomputes this value
        // even if its own row did not change.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"last_update"}, false, new Callable<CacheEntry>() {
            public CacheEntry call() {
                CacheEntry cacheEntry;
                Cursor query = DBUtil.query(LastUpdateDaoImpl.this.database, acquire, false, (CancellationSignal) null);
                try {
                    int cursorColumn = CursorUtil.getColumnIndexOrThrow(query, "feature");
                    int cursorColumn2 = CursorUtil.getColumnIndexOrThrow(query, "version");
                    int cursorColumn3 = CursorUtil.getColumnIndexOrThrow(query, "last_update");
                    if (query.moveToFirst()) {
                        String string = query.getString(cursorColumn);
                        String version = query.getString(cursorColumn2);
                        cacheEntry = new CacheEntry(string, version, query.getLong(cursorColumn3));
                    } else {
                        cacheEntry = null;
                    }
                    return cacheEntry;
                } finally {
                    query.close();
                }
            }

            // Released only here, because the bound query is reused on every recomputation for the
            // LiveData's life.
            public void finalize() {
                acquire.release();
            }
        });
    }

    public Object deleteByFeature(final String feature, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            public Integer call() {
                // Acquired and bound inside the callable so each call carries its own feature. It
                // is released in the outer finally, after the transaction ends.
                SupportSQLiteStatement acquire = LastUpdateDaoImpl.this.deleteByFeatureStatement.acquire();
                acquire.bindString(1, feature);
                try {
                    LastUpdateDaoImpl.this.database.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of rows removed, for example 0
                        // when no row has that feature; this count becomes the suspend result.
                        Integer valueOf = Integer.valueOf(acquire.executeUpdateDelete());
                        // Reached only if the delete did not throw; otherwise endTransaction rolls
                        // the delete back.
                        LastUpdateDaoImpl.this.database.setTransactionSuccessful();

                        return valueOf;
                    } finally {
                        LastUpdateDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    LastUpdateDaoImpl.this.deleteByFeatureStatement.release(acquire);
                }
            }
        }, continuation);
    }

    public Object insertUpdates(final CacheEntry[] cacheEntryArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() {
                LastUpdateDaoImpl.this.database.beginTransaction();
                try {
                    // All entries go in one transaction. If one insert throws, endTransaction runs
                    // without the success mark and earlier inserts of the batch are undone.
                    LastUpdateDaoImpl.this.insertionAdapter.insert(cacheEntryArr);
                    LastUpdateDaoImpl.this.database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    LastUpdateDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
