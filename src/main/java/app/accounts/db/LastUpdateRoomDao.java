/*
 * Implements LastUpdateDao over a Room database for the last_update table, whose rows are
 * addressed by the pair of login and feature. The constructor builds the SQL adapters and two
 * shared DELETE statements once. Every operation wraps its work in a Callable run by
 * CoroutinesRoom.execute with the caller's Continuation: writes run in a transaction, and the read
 * runs with a cancellation signal. Both deletes return the affected row count, getLastUpdate maps
 * at most one matching row, and insertAll casts its array before delegating to insertAllEntries.
 */
package app.accounts.db;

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

import app.store.entity.LastUpdateEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LastUpdateRoomDao implements LastUpdateDao {

    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteByLoginAndFeatureStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public LastUpdateRoomDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (LastUpdateEntity) o);
            }

            @Override
            protected String createQuery() {
                // Positions 1 and 2 take login and feature as strings, and position 3 takes
                // last_update as a long. OR REPLACE overwrites a row that collides on a unique key
                // instead of failing.
                return "INSERT OR REPLACE INTO `last_update` (`login`,`feature`,`last_update`) VALUES (?,?,?)";
            }

            protected void bindEntity(SupportSQLiteStatement statement, LastUpdateEntity entity) {
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getFeature());
                statement.bindLong(3, entity.getLastUpdate());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (LastUpdateEntity) o);
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `last_update` WHERE `login` = ? AND `feature` = ?";
            }

            protected void bindEntity(SupportSQLiteStatement statement, LastUpdateEntity entity) {
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getFeature());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (LastUpdateEntity) o);
            }

            @Override
            protected String createQuery() {
                // Five bindings: the new login, feature and last_update go at positions 1 to 3,
                // then the same login and feature go at 4 and 5 for the WHERE, so an entity
                // rewrites the row with its own key pair. For login a, feature f and value 42, the
                // bound list is a, f, 42, a, f.
                return "UPDATE OR ABORT `last_update` SET `login` = ?,`feature` = ?,`last_update` = ? WHERE `login` = ? AND `feature` = ?";
            }

            protected void bindEntity(SupportSQLiteStatement statement, LastUpdateEntity entity) {
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getFeature());
                statement.bindLong(3, entity.getLastUpdate());
                statement.bindString(4, entity.getLogin());
                statement.bindString(5, entity.getFeature());
            }
        };
        this.deleteByLoginAndFeatureStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                // Unlike the delete adapter, this statement takes raw login and feature strings
                // instead of an entity.
                return "DELETE FROM last_update WHERE login = ? AND feature = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM last_update";
            }
        };
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable() {

            public Integer call() {
                SupportSQLiteStatement statement = deleteAllStatement.acquire();

                try {
                    database.beginTransaction();

                    Integer integer;
                    try {
                        // executeUpdateDelete gives the number of rows removed, which is boxed and
                        // returned: three stored rows give 3, and an empty table gives 0.
                        integer = statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    return integer;
                } finally {
                    deleteAllStatement.release(statement);
                }
            }
        }, $completion);
    }

    @Override
    public Object insertAll(Object[] lastUpdateEntities, Continuation<? super Unit> $completion) {
        // Needs a real LastUpdateEntity[]; any other array type fails with ClassCastException
        // before the database is touched.
        return insertAllEntries((LastUpdateEntity[]) lastUpdateEntities, $completion);
    }

    @Override
    public Object deleteByLoginAndFeature(String login, String feature, Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable() {

            public Integer call() {
                SupportSQLiteStatement statement = deleteByLoginAndFeatureStatement.acquire();
                // Both positions are bound on every call, so values left from an earlier use of
                // the shared statement never reach this delete.
                statement.bindString(1, login);
                statement.bindString(2, feature);

                try {
                    database.beginTransaction();

                    Integer integer;
                    try {
                        // Count of rows matching both login and feature, 0 when none match. A
                        // throw here skips setTransactionSuccessful, so endTransaction rolls back.
                        integer = statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    return integer;
                } finally {
                    deleteByLoginAndFeatureStatement.release(statement);
                }
            }
        }, $completion);
    }

    @Override
    public Object getLastUpdate(String login, String feature, Continuation<? super LastUpdateEntity> $completion) {
        // Bound before the Callable runs, so login and feature are fixed when getLastUpdate is
        // called; position 1 is login and position 2 is feature, matching the WHERE order.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM last_update WHERE login = ? AND feature = ?", 2);
        sqlQuery.bindString(1, login);
        sqlQuery.bindString(2, feature);

        CancellationSignal signal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, signal, new Callable() {
            @Override
            public LastUpdateEntity call() {
                LastUpdateEntity lastUpdateEntity = null;

                Cursor cursor = DBUtil.query(database, sqlQuery, false, (CancellationSignal) null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "login");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "feature");
                    // All three columns are resolved by name and throw if missing, so a schema
                    // mismatch fails before any row is read.
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "last_update");
                    // Only the first matching row is mapped, and with no match the method returns
                    // null. A stored row (a, f, 42) yields LastUpdateEntity(a, f, 42).
                    if (cursor.moveToFirst()) {
                        String login = cursor.getString(columnIndexOrThrow);
                        String feature = cursor.getString(columnIndexOrThrow2);
                        long lastUpdate = cursor.getLong(columnIndexOrThrow3);
                        lastUpdateEntity = new LastUpdateEntity(login, feature, lastUpdate);
                    }

                } finally {
                    // The cursor and the pooled query are freed on every path; the query must not
                    // be used after release.
                    cursor.close();
                    sqlQuery.release();
                }

                return lastUpdateEntity;
            }
        }, $completion);
    }

    public Object insertAllEntries(LastUpdateEntity[] entities, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            public Unit call() {
                // The whole array is inserted in one transaction, so a failure on any entity rolls
                // back the ones already inserted.
                database.beginTransaction();

                Unit unit;
                try {
                    insertionAdapter.insert(entities);
                    database.setTransactionSuccessful();
                    unit = Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }

                return unit;
            }
        }, $completion);
    }

    /**
     * Returns the shared immutable empty list from Collections.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
