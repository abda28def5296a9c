/*
 * Implements ActiveAccountDao over a Room database for the active_account table. The constructor
 * builds the SQL adapters and a shared DELETE statement once. Each operation wraps its work in a
 * Callable and hands it to CoroutinesRoom.execute with the caller's Continuation. Writes pass true
 * so they run in a transaction, and the read passes false plus a cancellation signal. insertAll
 * only casts its array and delegates to insertAllEntries, and getActiveAccount maps at most one
 * row back to an ActiveAccountEntity.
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

import app.store.entity.ActiveAccountEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/*
 * Data access object for interacting with `active_account` table.
 */
@SuppressWarnings("unchecked")
public final class ActiveAccountRoomDao implements ActiveAccountDao {

    /**
     * Every adapter and statement below compiles its SQL against this database.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Compiled once and reused; each acquire must be paired with a release so the statement can be
     * handed out again.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public ActiveAccountRoomDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (ActiveAccountEntity) o);
            }

            @Override
            protected String createQuery() {
                // Binds login to position 1 and account_type to position 2, matching the column
                // list. OR REPLACE overwrites a row that collides on a unique key instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `active_account` (`login`,`account_type`) VALUES (?,?)";
            }

            protected void bindEntity(SupportSQLiteStatement statement, ActiveAccountEntity entity) {
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getAccountType());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (ActiveAccountEntity) o);
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `active_account` WHERE `login` = ?";
            }

            protected void bindEntity(SupportSQLiteStatement statement, ActiveAccountEntity entity) {
                statement.bindString(1, entity.getLogin());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                bindEntity(statement, (ActiveAccountEntity) o);
            }

            @Override
            protected String createQuery() {
                // Login is bound twice: as the new value at position 1 and as the WHERE key at
                // position 3. An entity therefore updates the row that already has its own login,
                // and OR ABORT aborts the statement on a constraint conflict.
                return "UPDATE OR ABORT `active_account` SET `login` = ?,`account_type` = ? WHERE `login` = ?";
            }

            protected void bindEntity(SupportSQLiteStatement statement, ActiveAccountEntity entity) {
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getAccountType());
                statement.bindString(3, entity.getLogin());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM active_account";
            }
        };
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            public Unit call() {
                // The statement is acquired before the transaction and released in the outer
                // finally, so it is returned even when the delete or the transaction throws.
                SupportSQLiteStatement statement = deleteAllStatement.acquire();

                try {
                    database.beginTransaction();

                    Unit unit;
                    try {
                        // If this throws, setTransactionSuccessful is skipped and endTransaction
                        // rolls the delete back, leaving the table unchanged.
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }

                    return unit;
                } finally {
                    deleteAllStatement.release(statement);
                }
            }
        }, $completion);
    }

    @Override
    public Object insertAll(Object[] activeAccountEntities, Continuation<? super Unit> $completion) {
        // The cast needs an actual ActiveAccountEntity[]; a plain Object[] holding entities fails
        // with ClassCastException before any database work starts.
        return insertAllEntries((ActiveAccountEntity[]) activeAccountEntities, $completion);
    }

    @Override
    public Object getActiveAccount(Continuation<? super ActiveAccountEntity> $completion) {
        // Pooled query with zero bind arguments. It is released in the callable's finally, so each
        // call acquires a fresh one that must not be used after release.
        RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM active_account", 0);
        CancellationSignal signal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, false, signal, new Callable() {
            @Override
            public ActiveAccountEntity call() {
                ActiveAccountEntity activeAccountEntity = null;

                Cursor cursor = DBUtil.query(database, sqlQuery, false, (CancellationSignal) null);
                try {
                    // Columns are resolved by name and throw if missing, so a schema without these
                    // columns fails here instead of reading the wrong field.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "login");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "account_type");
                    // Only the first row is read; on an empty table the entity stays null and null
                    // is returned.
                    if (cursor.moveToFirst()) {
                        String login = cursor.getString(columnIndexOrThrow);
                        String accountType = cursor.getString(columnIndexOrThrow2);
                        activeAccountEntity = new ActiveAccountEntity(login, accountType);
                    }

                } finally {
                    cursor.close();
                    sqlQuery.release();
                }

                return activeAccountEntity;
            }
        }, $completion);
    }

    public Object insertAllEntries(ActiveAccountEntity[] entities, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable() {

            public Unit call() {
                // All entities go in one transaction, so either every row is written or, if any
                // insert throws, none are; an empty array writes no rows.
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
     * Returns the shared immutable empty list from Collections rather than a new list per call.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
