/*
 * Stores, reads and deletes rows of the token table through Room, each call running as a
 * suspending Room job. The constructor prepares one insert adapter and two shared delete
 * statements, which later calls reuse. insertAll writes a whole batch inside one transaction, the
 * two deletes both go through runDelete, and getByLogin maps the first matching row back to a
 * TokenEntity or returns null.
 */
package app.accounts.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.tv.authent.database.entity.TokenEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the `token` table: one token per login with the time it was obtained.
 */
public final class TokenRoomDao implements SettingsDao {

    private final RoomDatabase database;
    private final EntityInsertionAdapter<TokenEntity> insertionAdapter;
    private final SharedSQLiteStatement deleteByLoginStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public TokenRoomDao(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means a row that conflicts with a stored one on a unique key replaces
        // it instead of failing the batch.
        this.insertionAdapter = new EntityInsertionAdapter<TokenEntity>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `token` (`login`,`token`,`last_update`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TokenEntity entity) {
                // Positions are 1-based and follow the query's column list: login, token,
                // last_update.
                statement.bindString(1, entity.getLogin());
                statement.bindString(2, entity.getToken());
                statement.bindLong(3, entity.getLastUpdate());
            }
        };
        this.deleteByLoginStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM token WHERE login = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM token";
            }
        };
    }

    @Override
    public Object insertAll(Object[] entities, Continuation $completion) {
        // The true flag runs the work on Room's transaction dispatcher. If insert throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, so the whole array
        // is stored or none of it.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertionAdapter.insert((TokenEntity[]) entities);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteAll(Continuation $completion) {
        return runDelete(deleteAllStatement, null, $completion);
    }

    @Override
    public Object deleteByLogin(String login, Continuation $completion) {
        return runDelete(deleteByLoginStatement, login, $completion);
    }

    /**
     * Both deletes share this method. The delete-all query has no placeholder, so a null login
     * skips binding, while a non-null login fills the single ? of the per-login query. It returns
     * the number of rows removed: for example 1 after deleting a login that had a token, and 0
     * when none was stored.
     */
    private Object runDelete(SharedSQLiteStatement shared, String login, Continuation $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement statement = shared.acquire();
                if (login != null) {
                    statement.bindString(1, login);
                }
                try {
                    database.beginTransaction();
                    try {
                        Integer deleted = statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return deleted;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // Releasing in finally hands the statement back even when the delete throws,
                    // so the next call can acquire it again.
                    shared.release(statement);
                }
            }
        }, $completion);
    }

    @Override
    public Object getByLogin(String login, Continuation $completion) {
        // The query comes from Room's pool with one argument slot and must be released after use,
        // which the finally below does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM token WHERE login = ?", 1);
        query.bindString(1, login);
        CancellationSignal signal = DBUtil.createCancellationSignal();
        // The false flag runs the read outside a transaction, and the cancellation signal lets a
        // cancelled coroutine stop the query.
        return CoroutinesRoom.execute(database, false, signal, new Callable<TokenEntity>() {
            @Override
            public TokenEntity call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    int loginIndex = CursorUtil.getColumnIndexOrThrow(cursor, "login");
                    int tokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "token");
                    int lastUpdateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_update");
                    // Only the first row is read, and an empty result gives null rather than an
                    // exception.
                    if (cursor.moveToFirst()) {
                        return new TokenEntity(cursor.getString(loginIndex), cursor.getString(tokenIndex), cursor.getLong(lastUpdateIndex));
                    }
                    return null;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, $completion);
    }
}
