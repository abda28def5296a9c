/*
 * Implements InAppMessageDao for the in_app_msg_display table with Room. Every method wraps its
 * SQL in a Callable that CoroutinesRoom.execute runs for the caller's continuation. Writes pass
 * true and also open an explicit transaction; reads pass false plus a cancellation signal. The
 * fixed UPDATE and DELETE statements are built once in the constructor and shared, each acquired
 * and released around a single use, while deleteByIds compiles new SQL on every call because its
 * placeholder count varies. Rows are mapped to PrivacyNotice by column name, with booleans stored
 * as 0 or 1.
 */
package app.welbevia.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.welbevia.model.PrivacyNotice;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class InAppMessageDaoImpl implements InAppMessageDao {
    private final RoomDatabase database;
    /**
     * Writes PrivacyNotice rows; its bind order must match the column list in its INSERT
     * statement.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement setClosedForeverStatement;
    private final SharedSQLiteStatement setClosedByUserStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * The adapter and statements are created once here and reused by every call on this instance,
     * so they all belong to this one database.
     */
    public InAppMessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected void bind(SupportSQLiteStatement statement, Object o) {
                // Field names differ from the columns: mandatory is stored in closed_forever,
                // dismissed in closed_by_user, timestamp in displayed_at_date, version in
                // displayed_at_launch, and count in displayed_count.
                PrivacyNotice privacyNotice = (PrivacyNotice) o;
                statement.bindString(1, privacyNotice.getId());
                statement.bindLong(2, privacyNotice.getMandatory() ? 1 : 0);
                statement.bindLong(3, privacyNotice.getDismissed() ? 1 : 0);
                statement.bindLong(4, privacyNotice.getTimestamp());
                statement.bindLong(5, (long) privacyNotice.getVersion());
                statement.bindString(6, privacyNotice.getDisplayedAtVersion());
                statement.bindLong(7, (long) privacyNotice.getCount());
            }

            @Override
            protected String createQuery() {
                // Under SQLite's OR REPLACE, a row that conflicts on a unique key is replaced
                // rather than making the insert fail.
                return "INSERT OR REPLACE INTO `in_app_msg_display` (`id`,`closed_forever`,`closed_by_user`,`displayed_at_date`,`displayed_at_launch`,`displayed_at_version`,`displayed_count`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.setClosedForeverStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Binds a single id parameter; an id with no row updates nothing and raises no
                // error.
                return "UPDATE in_app_msg_display SET closed_forever = 1 WHERE id =?";
            }
        };
        this.setClosedByUserStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE in_app_msg_display SET closed_by_user = 1 WHERE id =?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM in_app_msg_display";
            }
        };
    }

    /**
     * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(PrivacyNotice privacyNotice, Continuation<? super Long> continuation) {
        // Passing true asks Room to run the Callable in a transaction context; the returned Object
        // is either the result or the coroutine suspension marker, and the value reaches
        // continuation.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override // java.util.concurrent.Callable
            public Long call() {
                // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in
                // the finally block rolls the write back.
                InAppMessageDaoImpl.this.database.beginTransaction();
                try {
                    // insertAndReturnId returns the SQLite row id of the written row, boxed as a
                    // Long for the continuation.
                    Long valueOf = Long.valueOf(InAppMessageDaoImpl.this.insertionAdapter.insertAndReturnId(privacyNotice));
                    InAppMessageDaoImpl.this.database.setTransactionSuccessful();
                    return valueOf;
                } finally {
                    InAppMessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // The statement is acquired before the transaction begins and released in the
                // outer finally, so it goes back to the shared slot even if the delete fails.
                SupportSQLiteStatement acquire = InAppMessageDaoImpl.this.deleteAllStatement.acquire();
                try {
                    InAppMessageDaoImpl.this.database.beginTransaction();
                    try {
                        // The affected-row count is discarded; callers only receive Unit.
                        acquire.executeUpdateDelete();
                        InAppMessageDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InAppMessageDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    InAppMessageDaoImpl.this.deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByIds(List<String> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // Builds one placeholder per id. For example, three ids give "DELETE FROM
                // in_app_msg_display WHERE id IN (?,?,?)" bound at indexes 1 to 3, while an empty
                // list gives "IN ()" with nothing bound.
                StringBuilder newStringBuilder = StringUtil.newStringBuilder();
                newStringBuilder.append("DELETE FROM in_app_msg_display WHERE id IN (");
                StringUtil.appendPlaceholders(newStringBuilder, list.size());
                newStringBuilder.append(")");
                // Compiled fresh on each call instead of pooled, because the SQL text depends on
                // the list size.
                SupportSQLiteStatement compileStatement = InAppMessageDaoImpl.this.database.compileStatement(newStringBuilder.toString());
                // SQLite parameter indexes start at 1, matching the order of the placeholders.
                int i = 1;
                for (String id : list) {
                    compileStatement.bindString(i, id);
                    i++;
                }
                InAppMessageDaoImpl.this.database.beginTransaction();
                try {
                    compileStatement.executeUpdateDelete();
                    InAppMessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    InAppMessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object setClosedForever(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // Binding happens before the try block; release in the finally block clears the
                // shared statement for the next caller.
                SupportSQLiteStatement acquire = InAppMessageDaoImpl.this.setClosedForeverStatement.acquire();
                acquire.bindString(1, id);
                try {
                    InAppMessageDaoImpl.this.database.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        InAppMessageDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InAppMessageDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    InAppMessageDaoImpl.this.setClosedForeverStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object setClosedByUser(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = InAppMessageDaoImpl.this.setClosedByUserStatement.acquire();
                acquire.bindString(1, id);
                try {
                    InAppMessageDaoImpl.this.database.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        InAppMessageDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InAppMessageDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    InAppMessageDaoImpl.this.setClosedByUserStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object getById(String id, Continuation<? super PrivacyNotice> continuation) {
        // The query is acquired and bound on the caller's thread, then released in the Callable's
        // finally block after the cursor closes.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM in_app_msg_display WHERE id =?", 1);
        acquire.bindString(1, id);
        // false means no transaction for this read; the cancellation signal lets a cancelled
        // coroutine cancel the query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<PrivacyNotice>() {
            @Override // java.util.concurrent.Callable
            public PrivacyNotice call() {
                PrivacyNotice privacyNotice;
                Cursor query = DBUtil.query(InAppMessageDaoImpl.this.database, acquire, false, null);
                try {
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter; a missing column throws IllegalArgumentException.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "closed_forever");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "closed_by_user");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_date");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_launch");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_version");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "displayed_count");
                    // Only the first row is read; an id with no row gives null to the
                    // continuation.
                    if (query.moveToFirst()) {
                        // Integer flags become true for any nonzero value; the constructor
                        // arguments follow the same order as the columns written by insert.
                        privacyNotice = new PrivacyNotice(query.getString(columnIndexOrThrow), query.getInt(columnIndexOrThrow2) != 0, query.getInt(columnIndexOrThrow3) != 0, query.getLong(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getInt(columnIndexOrThrow7));
                    } else {
                        privacyNotice = null;
                    }
                    return privacyNotice;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<PrivacyNotice>> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM in_app_msg_display", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<PrivacyNotice>>() {
            @Override // java.util.concurrent.Callable
            public List<PrivacyNotice> call() {
                Cursor query = DBUtil.query(InAppMessageDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "closed_forever");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "closed_by_user");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_date");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_launch");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "displayed_at_version");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "displayed_count");
                    // Sized to the cursor's row count so the list does not grow while rows are
                    // added.
                    ArrayList<PrivacyNotice> arrayList = new ArrayList<>(query.getCount());
                    // moveToNext starts before the first row, so every row is visited; an empty
                    // table gives an empty list, not null.
                    while (query.moveToNext()) {
                        arrayList.add(new PrivacyNotice(query.getString(columnIndexOrThrow), query.getInt(columnIndexOrThrow2) != 0, query.getInt(columnIndexOrThrow3) != 0, query.getLong(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getInt(columnIndexOrThrow7)));
                    }
                    return arrayList;
                } finally {
                    // Closing the cursor and releasing the query lets Room reuse the query object.
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
