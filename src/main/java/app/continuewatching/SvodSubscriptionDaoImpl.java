/*
 * Keeps subscribed store ids in the single-column svod_subscription table through Room. The
 * constructor builds the SQL adapters and the shared delete statement once. insertAll and
 * deleteAll each hand a Callable to CoroutinesRoom.execute and wrap their statement in an explicit
 * transaction. getAll reads every row on Room's executor with a cancellable query. Each method
 * returns the Kotlin suspend result for the Continuation it is given.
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

import entity.SvodSubscription;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SvodSubscriptionDaoImpl implements SvodSubscriptionDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public SvodSubscriptionDaoImpl(RoomDatabase database) {
        this.database = database;
        // Only storeId is bound, so each entity maps to one single-column row. With OR REPLACE, a
        // storeId that clashes with an existing key replaces that row instead of aborting the
        // batch.
        this.insertionAdapter = new EntityInsertionAdapter<SvodSubscription>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, SvodSubscription svodSubscription) {
                supportSQLiteStatement.bindString(1, svodSubscription.getStoreId());
            }

            protected String createQuery() {
                return "INSERT OR REPLACE INTO `svod_subscription` (`storeId`) VALUES (?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SvodSubscription>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, SvodSubscription svodSubscription) {
                supportSQLiteStatement.bindString(1, svodSubscription.getStoreId());
            }

            protected String createQuery() {
                return "DELETE FROM `svod_subscription` WHERE `storeId` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SvodSubscription>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, SvodSubscription svodSubscription) {
                supportSQLiteStatement.bindString(1, svodSubscription.getStoreId());
                supportSQLiteStatement.bindString(2, svodSubscription.getStoreId());
            }

            protected String createQuery() {
                return "UPDATE OR ABORT `svod_subscription` SET `storeId` = ? WHERE `storeId` = ?";
            }
        };
        // Compiled once and reused by deleteAll through acquire and release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM svod_subscription";
            }
        };
    }

    // Type converters this DAO needs: none.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts the whole array in one transaction. If any insert throws, setTransactionSuccessful
     * is skipped and the finally block's endTransaction rolls back every row. An empty array
     * commits with nothing written.
     */
    public Object insertAll(SvodSubscription[] svodSubscriptionArr, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                RoomDatabase roomDatabase;
                RoomDatabase roomDatabase2;
                roomDatabase = SvodSubscriptionDaoImpl.this.database;
                roomDatabase.beginTransaction();
                try {
                    EntityInsertionAdapter entityInsertionAdapter = SvodSubscriptionDaoImpl.this.insertionAdapter;
                    entityInsertionAdapter.insert(svodSubscriptionArr);
                    roomDatabase2 = SvodSubscriptionDaoImpl.this.database;
                    roomDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Runs after both success and failure, so the transaction begun above is
                    // closed either way.
                    roomDatabase = SvodSubscriptionDaoImpl.this.database;
                    roomDatabase.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object executeBatch(Object[] entities, Continuation continuation) {
        // The cast needs the array's runtime type to be SvodSubscription[], otherwise it throws
        // ClassCastException.
        return insertAll((SvodSubscription[]) entities, continuation);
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
                sharedSQLiteStatement = SvodSubscriptionDaoImpl.this.deleteAllStatement;
                // Acquired before the transaction and released in the outer finally, so the shared
                // statement returns even when beginTransaction or the delete throws.
                SupportSQLiteStatement acquire = sharedSQLiteStatement.acquire();
                try {
                    roomDatabase2 = SvodSubscriptionDaoImpl.this.database;
                    roomDatabase2.beginTransaction();
                    try {
                        // The number of removed rows becomes the result. For instance, it is 2
                        // when two store ids were stored and 0 on an empty table.
                        Integer valueOf = Integer.valueOf(acquire.executeUpdateDelete());
                        roomDatabase = SvodSubscriptionDaoImpl.this.database;
                        roomDatabase.setTransactionSuccessful();
                        return valueOf;
                    } finally {
                        roomDatabase = SvodSubscriptionDaoImpl.this.database;
                        roomDatabase.endTransaction();
                    }
                } finally {
                    sharedSQLiteStatement2 = SvodSubscriptionDaoImpl.this.deleteAllStatement;
                    sharedSQLiteStatement2.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation continuation) {
        // The query takes no arguments, so the bind count is 0. It comes from Room's pool and is
        // released in the finally block below after the cursor is read.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM svod_subscription", 0);
        // With inTransaction false and this signal, cancelling the coroutine cancels the running
        // query.
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, createCancellationSignal, new Callable<List<? extends SvodSubscription>>() {
            @Override
            public List<? extends SvodSubscription> call() {
                Cursor query = DBUtil.query(SvodSubscriptionDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "storeId");
                    // Pre-sized to the row count. An empty table yields an empty list, never null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        String string = query.getString(columnIndexOrThrow);
                        // Each row rebuilds an entity from its storeId alone, in whatever order
                        // the cursor returns the rows.
                        arrayList.add(new SvodSubscription(string));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
