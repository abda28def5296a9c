/*
 * Stores and reads favorite channel ids in the single-column favorite_channel table through a Room
 * database. The constructor builds its prepared-statement adapters once. The write methods run
 * those adapters inside a database transaction via CoroutinesRoom.execute, so a batch either
 * commits whole or rolls back. All three readers run the same select: one is a one-shot suspending
 * read, and the other two are a Flow and a LiveData that Room reruns whenever favorite_channel is
 * invalidated. The generic insert and delete from EntityBatchDao cast their arrays and forward to
 * insertChannels and deleteChannels.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import program.FavoriteChannelEntity;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("ALL")

public final class FavoriteChannelDaoImpl implements FavoriteChannelDao {
    /**
     * Every statement and query below is compiled against this database and run on it.
     */
    private final RoomDatabase database;
    /**
     * Its INSERT OR REPLACE means that an id conflicting with an existing row on a unique
     * constraint replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<FavoriteChannelEntity> insertionAdapter;
    /**
     * Deletes by channel_id alone, so only the id field of each entity matters.
     */
    private final EntityDeletionOrUpdateAdapter<FavoriteChannelEntity> deleteAdapter;
    /**
     * Binds the entity's channel id to both the SET placeholder and the WHERE placeholder.
     */
    private final EntityDeletionOrUpdateAdapter<FavoriteChannelEntity> updateAdapter;
    /**
     * A reusable statement with no parameters; each caller must acquire it and hand it back with
     * release so the next call can reuse it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public FavoriteChannelDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<FavoriteChannelEntity>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, FavoriteChannelEntity favoriteChannelEntity) {
                statement.bindString(1, favoriteChannelEntity.getChannelId());
            }

            public String createQuery() {
                return "INSERT OR REPLACE INTO `favorite_channel` (`channel_id`) VALUES (?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<FavoriteChannelEntity>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, FavoriteChannelEntity favoriteChannelEntity) {
                statement.bindString(1, favoriteChannelEntity.getChannelId());
            }

            public String createQuery() {
                return "DELETE FROM `favorite_channel` WHERE `channel_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FavoriteChannelEntity>(roomDatabase) {

            public void bind(SupportSQLiteStatement statement, FavoriteChannelEntity favoriteChannelEntity) {
                statement.bindString(1, favoriteChannelEntity.getChannelId());
                statement.bindString(2, favoriteChannelEntity.getChannelId());
            }

            public String createQuery() {
                return "UPDATE OR ABORT `favorite_channel` SET `channel_id` = ? WHERE `channel_id` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "delete from favorite_channel";
            }
        };
    }

    /**
     * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    public Object deleteAll(Continuation<? super Unit> continuation) {
        // The true flag marks this as a transactional write, and the Unit result is delivered
        // through the continuation.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() {
                SupportSQLiteStatement acquire = FavoriteChannelDaoImpl.this.deleteAllStatement.acquire();
                try {
                    // The transaction begins after the statement is acquired, so the inner finally
                    // ends the transaction before the outer finally releases the statement.
                    FavoriteChannelDaoImpl.this.database.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        // Without this mark, endTransaction in the finally rolls the delete back,
                        // as happens when executeUpdateDelete throws.
                        FavoriteChannelDaoImpl.this.database.setTransactionSuccessful();

                        return Unit.INSTANCE;
                    } finally {
                        FavoriteChannelDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    FavoriteChannelDaoImpl.this.deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }

    public Object insert(Object[] entities, Continuation<? super Unit> continuation) {
        // The array's runtime type must be FavoriteChannelEntity[]; a plain Object[] that holds
        // entities still fails this cast with ClassCastException.
        return insertChannels((FavoriteChannelEntity[]) entities, continuation);
    }

    public Object delete(Object[] entities, Continuation<? super Unit> continuation) {
        // Same cast rule as insert: anything other than a FavoriteChannelEntity[] throws
        // ClassCastException here.
        return deleteChannels((FavoriteChannelEntity[]) entities, continuation);
    }

    public Flow<List<String>> getChannelIdsFlow() {
        // Acquired once and kept for the Flow's lifetime, because the callable below is rerun on
        // every invalidation; it is released only in finalize.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select channel_id from favorite_channel", 0);
        // The false flag runs reads outside a transaction, and the table-name array tells Room
        // which writes trigger a re-query and a new emission.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"favorite_channel"}, new Callable<List<String>>() {
            public List<String> call() {
                Cursor query = DBUtil.query(FavoriteChannelDaoImpl.this.database, acquire, false, (CancellationSignal) null);
                try {
                    // Sized from the row count; an empty table yields an empty list, never null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Column 0 is channel_id, the only selected column; ids come back in
                        // cursor order.
                        arrayList.add(query.getString(0));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            public void finalize() {
                acquire.release();
            }
        });
    }

    public Object getChannelIds(Continuation<? super List<String>> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select channel_id from favorite_channel", 0);
        // One-shot read: the query is used once, so it is released in the finally below rather
        // than in finalize.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<String>>() {
            public List<String> call() {
                Cursor query = DBUtil.query(FavoriteChannelDaoImpl.this.database, acquire, false, (CancellationSignal) null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(query.getString(0));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    public LiveData<List<String>> getChannelIdsLiveData() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select channel_id from favorite_channel", 0);
        // The LiveData reruns the callable when favorite_channel changes while it is observed; as
        // with the Flow, the query is held until finalize.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"favorite_channel"}, false, new Callable<List<String>>() {
            public List<String> call() {
                Cursor query = DBUtil.query(FavoriteChannelDaoImpl.this.database, acquire, false, (CancellationSignal) null);
                try {
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(query.getString(0));
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            public void finalize() {
                acquire.release();
            }
        });
    }

    public Object deleteChannels(final FavoriteChannelEntity[] favoriteChannelEntityArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() {
                FavoriteChannelDaoImpl.this.database.beginTransaction();
                try {
                    // Issues one DELETE per entity and discards the affected-row count. If any
                    // delete throws, setTransactionSuccessful is skipped and the whole batch rolls
                    // back.
                    FavoriteChannelDaoImpl.this.deleteAdapter.handleMultiple(favoriteChannelEntityArr);
                    FavoriteChannelDaoImpl.this.database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    FavoriteChannelDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    public Object insertChannels(final FavoriteChannelEntity[] favoriteChannelEntityArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            public Unit call() {
                FavoriteChannelDaoImpl.this.database.beginTransaction();
                try {
                    // Inserts each entity in order. For example, with two entities where the
                    // second throws, the first insert is rolled back too.
                    FavoriteChannelDaoImpl.this.insertionAdapter.insert(favoriteChannelEntityArr);
                    FavoriteChannelDaoImpl.this.database.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    FavoriteChannelDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
