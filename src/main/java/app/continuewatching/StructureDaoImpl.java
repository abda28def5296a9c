/*
 * Caches Structure rows in the structure table through Room, each with an id, a structure_ws text
 * form and an expiration_date. A StructureConverter turns the structure value into text on insert
 * and back into an object on read, so the two directions must match. Inserts and deletes run in
 * explicit transactions on Room's executor via CoroutinesRoom.execute. findValidById binds its
 * arguments on the calling thread, reads on the executor and then releases the pooled query. Both
 * findValidById and deleteExpired compare expiration_date with a now value supplied by the caller,
 * and no clock is read in this class.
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

import com.dalrera.android.tv.gen8.database.converter.StructureConverter;

import entity.Structure;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class StructureDaoImpl implements StructureDao {
    /**
     * One converter instance serves both the insertion adapter and findValidById, so the text
     * written to structure_ws is parsed back by the same converter.
     */
    private final StructureConverter converter = new StructureConverter();
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteExpiredStatement;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public StructureDaoImpl(RoomDatabase database) {
        this.database = database;
        // Column 2 holds the converter's string form of the structure value rather than the object
        // itself. OR REPLACE overwrites a row with a clashing key instead of aborting the insert.
        this.insertionAdapter = new EntityInsertionAdapter<Structure>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, Structure structure) {
                supportSQLiteStatement.bindString(1, structure.getId());
                supportSQLiteStatement.bindString(2, StructureDaoImpl.this.converter.fromStructureWs(structure.getStructureWs()));
                supportSQLiteStatement.bindLong(3, structure.getExpirationDate());
            }

            protected String createQuery() {
                return "INSERT OR REPLACE INTO `structure` (`id`,`structure_ws`,`expiration_date`) VALUES (?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Structure>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, Structure structure) {
                supportSQLiteStatement.bindString(1, structure.getId());
            }

            protected String createQuery() {
                return "DELETE FROM `structure` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Structure>(database) {
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, Structure structure) {
                supportSQLiteStatement.bindString(1, structure.getId());
                supportSQLiteStatement.bindString(2, StructureDaoImpl.this.converter.fromStructureWs(structure.getStructureWs()));
                supportSQLiteStatement.bindLong(3, structure.getExpirationDate());
                supportSQLiteStatement.bindString(4, structure.getId());
            }

            protected String createQuery() {
                return "UPDATE OR ABORT `structure` SET `id` = ?,`structure_ws` = ?,`expiration_date` = ? WHERE `id` = ?";
            }
        };
        // Uses a strict less-than, so a row whose expiration_date equals now survives. With now
        // 1000, a row expiring at 999 is removed and one at 1000 stays.
        this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM structure WHERE expiration_date < ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM structure";
            }
        };
    }

    // Type converters this DAO needs: none.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Writes the whole array in one transaction. An exception from the converter or the insert
     * skips setTransactionSuccessful, and endTransaction then rolls back every row of the call.
     */
    public Object insertAll(Structure[] structureArr, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StructureDaoImpl.this.database.beginTransaction();
                try {
                                        StructureDaoImpl.this.insertionAdapter.insert(structureArr);
                    StructureDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    StructureDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object executeBatch(Object[] entities, Continuation continuation) {
        // The cast needs the array's runtime type to be Structure[]. An Object[] holding Structure
        // values throws ClassCastException here.
        return insertAll((Structure[]) entities, continuation);
    }

    @Override
    public Object findValidById(String id, long now, Continuation continuation) {
        // Uses a strict greater-than. With now 1000, a row expiring at 1001 is returned and one at
        // 1000 is not, so a row expiring exactly at now is neither returned here nor removed by
        // deleteExpired.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM structure WHERE id = ? AND expiration_date > ?", 2);
        statement.bindString(1, id);
        statement.bindLong(2, now);
        // With inTransaction false and this signal, cancelling the coroutine also cancels the
        // running query.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<Structure>() {
            @Override
            public Structure call() {
                Cursor cursor = DBUtil.query(StructureDaoImpl.this.database, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int structureWsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "structure_ws");
                    int expirationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiration_date");
                    // Stays null when no row matches the id or the match is no longer valid, so
                    // the suspend call resumes with null. Only the cursor's first row is ever
                    // read.
                    Structure structure = null;
                    if (cursor.moveToFirst()) {
                        String rowId = cursor.getString(idIndex);
                        String structureWs = cursor.getString(structureWsIndex);
                        // The stored text is turned back into the structure value by the same
                        // converter that produced it on insert.
                        structure = new Structure(rowId, StructureDaoImpl.this.converter.toStructureWs(structureWs), cursor.getLong(expirationDateIndex));
                    }
                    return structure;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the transaction and released in the outer finally, so the shared
                // statement returns even if the delete throws.
                SupportSQLiteStatement statement = StructureDaoImpl.this.deleteAllStatement.acquire();
                try {
                    StructureDaoImpl.this.database.beginTransaction();
                    try {
                        // The deleted-row count from executeUpdateDelete is discarded, and the
                        // call resolves to Unit.
                        statement.executeUpdateDelete();
                        StructureDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        StructureDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    StructureDaoImpl.this.deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteExpired(final long now, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Parameter 1 is rebound on every call right after acquire, so a now value from an
                // earlier call is never reused on the shared statement.
                SupportSQLiteStatement statement = StructureDaoImpl.this.deleteExpiredStatement.acquire();
                statement.bindLong(1, now);
                try {
                    StructureDaoImpl.this.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        StructureDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        StructureDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    // Release happens after endTransaction has run, on both the success path and
                    // the failure path.
                    StructureDaoImpl.this.deleteExpiredStatement.release(statement);
                }
            }
        }, continuation);
    }
}
