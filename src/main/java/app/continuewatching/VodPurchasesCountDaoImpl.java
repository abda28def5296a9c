/*
 * Persists purchase counts tied to a terminated line's customer id in the
 * vod_purchases_count_for_terminated_line table through Room. Each row has a nullable numeric id,
 * the customer id, the count and a last_update number. The id is bound as SQL NULL whenever the
 * entity has none. insertAll and deleteAll run their statements in explicit transactions on Room's
 * executor via CoroutinesRoom.execute. findByCustomerId binds the customer id on the calling
 * thread, reads at most one row and maps a NULL id back to a null Long.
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

import kotlin.Unit;

import entity.VodPurchasesCount;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class VodPurchasesCountDaoImpl implements VodPurchasesCountDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public VodPurchasesCountDaoImpl(RoomDatabase database) {
        this.database = database;
        // id is a nullable Long. A null is bound as SQL NULL instead of being unboxed, which would
        // throw, while a set value such as 42 is bound as 42. The other three columns follow in
        // INSERT column order, and OR REPLACE overwrites a row whose key clashes instead of
        // aborting.
        this.insertionAdapter = new EntityInsertionAdapter<VodPurchasesCount>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, VodPurchasesCount vodPurchasesCount) {
                if (vodPurchasesCount.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, vodPurchasesCount.getId().longValue());
                }
                supportSQLiteStatement.bindString(2, vodPurchasesCount.getTerminatedLineCustomerId());
                supportSQLiteStatement.bindLong(3, vodPurchasesCount.getVodPurchasesCount());
                supportSQLiteStatement.bindLong(4, vodPurchasesCount.getLastUpdate());
            }

            protected String createQuery() {
                return "INSERT OR REPLACE INTO `vod_purchases_count_for_terminated_line` (`id`,`terminated_line_customer_id`,`vod_purchases_count`,`last_update`) VALUES (?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VodPurchasesCount>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, VodPurchasesCount vodPurchasesCount) {
                if (vodPurchasesCount.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, vodPurchasesCount.getId().longValue());
                }
            }

            protected String createQuery() {
                return "DELETE FROM `vod_purchases_count_for_terminated_line` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VodPurchasesCount>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, VodPurchasesCount vodPurchasesCount) {
                if (vodPurchasesCount.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, vodPurchasesCount.getId().longValue());
                }
                supportSQLiteStatement.bindString(2, vodPurchasesCount.getTerminatedLineCustomerId());
                supportSQLiteStatement.bindLong(3, vodPurchasesCount.getVodPurchasesCount());
                supportSQLiteStatement.bindLong(4, vodPurchasesCount.getLastUpdate());
                if (vodPurchasesCount.getId() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, vodPurchasesCount.getId().longValue());
                }
            }

            protected String createQuery() {
                return "UPDATE OR ABORT `vod_purchases_count_for_terminated_line` SET `id` = ?,`terminated_line_customer_id` = ?,`vod_purchases_count` = ?,`last_update` = ? WHERE `id` = ?";
            }
        };
        // Compiled once and reused by deleteAll through acquire and release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM vod_purchases_count_for_terminated_line";
            }
        };
    }

    // Type converters this DAO needs: none.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts the whole array in one transaction. If an insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every row of the call. An empty array commits with
     * nothing written.
     */
    public Object insertAll(VodPurchasesCount[] vodPurchasesCountArr, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                RoomDatabase roomDatabase;
                RoomDatabase roomDatabase2;
                roomDatabase = VodPurchasesCountDaoImpl.this.database;
                roomDatabase.beginTransaction();
                try {
                    EntityInsertionAdapter entityInsertionAdapter = VodPurchasesCountDaoImpl.this.insertionAdapter;
                    entityInsertionAdapter.insert(vodPurchasesCountArr);
                    roomDatabase2 = VodPurchasesCountDaoImpl.this.database;
                    roomDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Runs after both success and failure, so the transaction begun above is
                    // closed on either path.
                    roomDatabase = VodPurchasesCountDaoImpl.this.database;
                    roomDatabase.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object executeBatch(Object[] entities, Continuation continuation) {
        // The cast needs the array's runtime type to be VodPurchasesCount[], otherwise it throws
        // ClassCastException.
        return insertAll((VodPurchasesCount[]) entities, continuation);
    }

    @Override
    public Object findByCustomerId(String customerId, Continuation continuation) {
        // Bound here on the calling thread. The pooled query goes back to the pool in the finally
        // block below once the cursor has been read.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM vod_purchases_count_for_terminated_line WHERE terminated_line_customer_id = ?", 1);
        acquire.bindString(1, customerId);
        // With inTransaction false and this signal, cancelling the coroutine cancels the running
        // query.
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, createCancellationSignal, new Callable<VodPurchasesCount>() {
            @Override
            public VodPurchasesCount call() {
                Cursor query = DBUtil.query(VodPurchasesCountDaoImpl.this.database, acquire, false, null);
                try {
                    // Columns are located by name, so the column order of SELECT * does not
                    // matter. A missing column throws rather than mapping the wrong value.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "terminated_line_customer_id");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "vod_purchases_count");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "last_update");
                    VodPurchasesCount vodPurchasesCount = null;
                    // Holds the id, and stays null both when no row is found and when the row's id
                    // column is NULL.
                    Long l = null;
                    // Only the first matching row is read. When no row has this customer id,
                    // vodPurchasesCount stays null and the call resolves to null.
                    if (query.moveToFirst()) {
                        // The isNull check keeps a NULL id as a null Long, instead of relying on
                        // whatever getLong returns for a NULL column.
                        if (!query.isNull(columnIndexOrThrow)) {
                            l = Long.valueOf(query.getLong(columnIndexOrThrow));
                        }
                        String string = query.getString(columnIndexOrThrow2);
                        // vod_purchases_count is read with getInt, while last_update is read with
                        // getLong and keeps the full long range.
                        vodPurchasesCount = new VodPurchasesCount(l, string, query.getInt(columnIndexOrThrow3), query.getLong(columnIndexOrThrow4));
                    }
                    return vodPurchasesCount;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                RoomDatabase roomDatabase;
                RoomDatabase roomDatabase2;
                SharedSQLiteStatement sharedSQLiteStatement;
                SharedSQLiteStatement sharedSQLiteStatement2;
                sharedSQLiteStatement = VodPurchasesCountDaoImpl.this.deleteAllStatement;
                // Acquired before the transaction and released in the outer finally, so the shared
                // statement returns even if beginTransaction or the delete throws.
                SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
                try {
                    roomDatabase = VodPurchasesCountDaoImpl.this.database;
                    roomDatabase.beginTransaction();
                    try {
                        // The removed-row count becomes the result. For example, it is 4 after
                        // clearing four records and 0 on an empty table.
                        Integer valueOf = Integer.valueOf(acquire.executeUpdateDelete());
                        roomDatabase2 = VodPurchasesCountDaoImpl.this.database;
                        roomDatabase2.setTransactionSuccessful();
                        return valueOf;
                    } finally {
                        // Closes the transaction on both paths. Without setTransactionSuccessful
                        // having run, the delete is rolled back.
                        roomDatabase2 = VodPurchasesCountDaoImpl.this.database;
                        roomDatabase2.endTransaction();
                    }
                } finally {
                    sharedSQLiteStatement2 = VodPurchasesCountDaoImpl.this.deleteAllStatement;
                    sharedSQLiteStatement2.release(acquire);
                }
            }
        }, continuation);
    }
}
