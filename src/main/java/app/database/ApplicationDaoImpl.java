/*
 * Reads and writes ApplicationWsModel rows in one SQLite table through Room. The constructor
 * builds an insertion adapter and a shared delete statement over the given database once.
 * insertAll and deleteAll reuse them inside a transaction run by CoroutinesRoom.execute and resume
 * their continuation with Unit. getOrderedApplications returns a Flow that re-runs its query,
 * mapping every row into a fresh model, whenever the table is invalidated.
 */
package app.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class ApplicationDaoImpl implements ApplicationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ApplicationWsModel> __insertionAdapterOfApplicationWsModel;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ApplicationDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Statement indices 1 to 6 follow the column list in createQuery below, so changing one
        // side without the other writes values into the wrong columns. Every field is bound with
        // bindLong or bindString, with no NULL branch.
        this.__insertionAdapterOfApplicationWsModel = new EntityInsertionAdapter<ApplicationWsModel>(database) {

            @Override
            protected void bind(SupportSQLiteStatement statement, ApplicationWsModel entity) {
                statement.bindLong(1, entity.getTimestamp());
                statement.bindString(2, entity.getPackageName());
                statement.bindString(3, entity.getAppName());
                statement.bindLong(4, entity.getOrder());
                statement.bindString(5, entity.getDescription());
                statement.bindString(6, entity.getAppIconUrl());
            }

            @Override
            protected String createQuery() {
                // INSERT OR REPLACE lets a row that clashes on a key or unique constraint
                // overwrite the stored one, so inserting the same list twice updates rather than
                // fails. The model's order value is stored in the display_order column.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_application` (`timestamp`,`packageName`,`appName`,`display_order`,`description`,`appIconUrl`) VALUES (?,?,?,?,?,?)";
            }
        };
        // Compiled once and shared. Each use must acquire it and release it afterwards, as
        // deleteAll does.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM dalrera_core_sfr_application";
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections, so callers must not add to it.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object insertAll(final List<ApplicationWsModel> list, Continuation<? super Unit> continuation) {
        // The true flag runs the callable in Room's transaction context. The explicit begin and
        // end below make the whole list commit or roll back together: if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfApplicationWsModel.insert(list);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<List<ApplicationWsModel>> getOrderedApplications() {
        // The query takes no bind arguments, hence the count of 0. It is acquired once and kept
        // for the life of the flow, because the callable runs again on every change to the listed
        // table.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from dalrera_core_sfr_application ORDER BY display_order", 0);
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"dalrera_core_sfr_application"}, new Callable<List<ApplicationWsModel>>() {
            @Override
            public List<ApplicationWsModel> call() throws Exception {
                Cursor query = DBUtil.query(__db, acquire, false, null);
                try {
                    // Indices are looked up by name, so the column order of SELECT * does not
                    // matter, and a missing column throws instead of being read from the wrong
                    // slot.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "packageName");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "appName");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "display_order");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "description");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "appIconUrl");
                    // Presized to the row count. An empty table yields an empty list, not null.
                    List arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        ApplicationWsModel applicationWsModel = new ApplicationWsModel();
                        applicationWsModel.setTimestamp(query.getLong(columnIndexOrThrow));
                        applicationWsModel.setPackageName(query.getString(columnIndexOrThrow2));
                        applicationWsModel.setAppName(query.getString(columnIndexOrThrow3));
                        applicationWsModel.setOrder(query.getInt(columnIndexOrThrow4));
                        applicationWsModel.setDescription(query.getString(columnIndexOrThrow5));
                        applicationWsModel.setAppIconUrl(query.getString(columnIndexOrThrow6));
                        arrayList.add(applicationWsModel);
                    }
                    return arrayList;
                } finally {
                    query.close();
                }
            }

            // The query is released only when this callable is finalized, since every re-run of
            // the flow needs it still available.
            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Released in the outer finally, so the shared statement is returned even when the
                // transaction throws.
                SupportSQLiteStatement acquire = __preparedStmtOfDeleteAll.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteAll.release(acquire);
                }
            }
        }, continuation);
    }
}
