/*
 * Stores and reads rows of the store_si_code table through Room. Each call returns a Kotlin
 * suspend result by handing a Callable and the caller's Continuation to CoroutinesRoom.execute.
 * The constructor compiles the SQL once into adapters and a shared statement tied to the one
 * RoomDatabase, and the methods reuse them. Writes (insertAll, deleteAll) run inside an explicit
 * transaction that commits only after setTransactionSuccessful. The lookup binds its argument on
 * the calling thread, reads the cursor on Room's executor and then releases the pooled query.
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

import entity.StoreSiCode;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class StoreSiCodeDaoImpl implements StoreLookup {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityInsertionAdapter insert;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public StoreSiCodeDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the four columns in the order of the INSERT column list, with is_adult stored as 1
        // or 0, so true becomes 1. OR REPLACE means a row that clashes with an existing key is
        // overwritten instead of failing the batch.
        this.insert = new EntityInsertionAdapter<StoreSiCode>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCode storeSiCode) {
                supportSQLiteStatement.bindString(1, storeSiCode.getStoreId());
                supportSQLiteStatement.bindString(2, storeSiCode.getSiCode());
                supportSQLiteStatement.bindString(3, storeSiCode.getType());
                supportSQLiteStatement.bindLong(4, storeSiCode.isAdult() ? 1L : 0L);
            }

            protected String createQuery() {
                return "INSERT OR REPLACE INTO `store_si_code` (`store_id`,`si_code`,`type`,`is_adult`) VALUES (?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StoreSiCode>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCode storeSiCode) {
                supportSQLiteStatement.bindString(1, storeSiCode.getStoreId());
                supportSQLiteStatement.bindString(2, storeSiCode.getSiCode());
            }

            protected String createQuery() {
                return "DELETE FROM `store_si_code` WHERE `store_id` = ? AND `si_code` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StoreSiCode>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, StoreSiCode storeSiCode) {
                supportSQLiteStatement.bindString(1, storeSiCode.getStoreId());
                supportSQLiteStatement.bindString(2, storeSiCode.getSiCode());
                supportSQLiteStatement.bindString(3, storeSiCode.getType());
                supportSQLiteStatement.bindLong(4, storeSiCode.isAdult() ? 1L : 0L);
                supportSQLiteStatement.bindString(5, storeSiCode.getStoreId());
                supportSQLiteStatement.bindString(6, storeSiCode.getSiCode());
            }

            protected String createQuery() {
                return "UPDATE OR ABORT `store_si_code` SET `store_id` = ?,`si_code` = ?,`type` = ?,`is_adult` = ? WHERE `store_id` = ? AND `si_code` = ?";
            }
        };
        // Compiled once and handed out by acquire. deleteAll releases it afterwards so later calls
        // can reuse the same compiled statement.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM store_si_code";
            }
        };
    }

    // Type converters this DAO needs: none.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts every element in one transaction. If any bind or insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the whole call back, so an
     * array of 5 either lands whole or not at all. An empty array commits with nothing written.
     */
    public Object insertAll(StoreSiCode[] storeSiCodeArr, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StoreSiCodeDaoImpl.this.database.beginTransaction();
                try {
                                        StoreSiCodeDaoImpl.this.insert.insert(storeSiCodeArr);
                    StoreSiCodeDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Runs on both the success path and the exception path, so the transaction
                    // opened above is closed either way.
                    StoreSiCodeDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object executeBatch(Object[] entities, Continuation continuation) {
        // The cast needs the array's runtime type to be StoreSiCode[]. An Object[] that merely
        // holds StoreSiCode values throws ClassCastException here.
        return insertAll((StoreSiCode[]) entities, continuation);
    }

    @Override
    public Object exists(String siCode, Continuation continuation) {
        // Taken from Room's query pool and bound here, before dispatch. The finally block below
        // returns it to the pool after the cursor has been read.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM store_si_code WHERE si_code = ?", 1);
        statement.bindString(1, siCode);
        // Passing this signal, with inTransaction false, lets cancelling the coroutine cancel the
        // running query.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<List<? extends StoreSiCode>>() {
            @Override
            public List<? extends StoreSiCode> call() {
                Cursor cursor = DBUtil.query(StoreSiCodeDaoImpl.this.database, statement, false, null);
                try {
                    // Column positions are looked up by name, so the column order of SELECT * does
                    // not matter. A missing column throws instead of reading the wrong field.
                    int storeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "store_id");
                    int siCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "si_code");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int isAdultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_adult");
                    // Sized to the row count so the list never has to grow. When no row has the
                    // given si_code, the result is an empty list rather than null.
                    ArrayList storeSiCodes = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String rowStoreId = cursor.getString(storeIdIndex);
                        String rowSiCode = cursor.getString(siCodeIndex);
                        String rowType = cursor.getString(typeIndex);
                        // is_adult is read back with != 0, so a stored 1 gives true and 0 gives
                        // false, mirroring the 1L/0L binding in the insert adapter.
                        storeSiCodes.add(new StoreSiCode(rowStoreId, rowSiCode, rowType, cursor.getInt(isAdultIndex) != 0));
                    }
                    return storeSiCodes;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                // The shared statement is acquired outside the transaction and released in the
                // outer finally, so it goes back even when beginTransaction or the delete throws.
                SupportSQLiteStatement statement = StoreSiCodeDaoImpl.this.deleteAllStatement.acquire();
                try {
                    StoreSiCodeDaoImpl.this.database.beginTransaction();
                    try {
                        // executeUpdateDelete reports how many rows were removed, and that count
                        // becomes the coroutine's result. For example, it is 3 for a table of
                        // three rows and 0 for an empty one.
                        Integer deletedRows = Integer.valueOf(statement.executeUpdateDelete());
                        StoreSiCodeDaoImpl.this.database.setTransactionSuccessful();
                        return deletedRows;
                    } finally {
                        StoreSiCodeDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    StoreSiCodeDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
