/*
 * Room-backed store that maps each service name to a config string in the service_config table.
 * The constructor binds insert, delete and update adapters plus a shared statement that empties
 * the table to the given database. Each public method passes a Callable to CoroutinesRoom.execute,
 * which runs it against that database and resumes the continuation. The writes, insertBatch and
 * deleteAll, run with the transaction flag set and inside an explicit transaction. The read runs
 * without a transaction and with a cancellation signal. insertAll from BaseDao forwards to
 * insertBatch.
 */
package app.cache.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage.ServiceConfigEntity;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ServiceConfigDaoImpl implements ServiceConfigDao {
    /**
     * Shared by every adapter and statement built in the constructor.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ServiceConfigEntity> __insertionAdapterOfServiceConfigEntity;
    private final EntityDeletionOrUpdateAdapter<ServiceConfigEntity> __deletionAdapterOfServiceConfigEntity;
    private final EntityDeletionOrUpdateAdapter<ServiceConfigEntity> __updateAdapterOfServiceConfigEntity;
    /**
     * Compiled once and reused by deleteAll; every acquire must be followed by a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public ServiceConfigDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServiceConfigEntity = new EntityInsertionAdapter<ServiceConfigEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final ServiceConfigEntity entity) {
                statement.bindString(1, entity.getServiceName());
                statement.bindString(2, entity.getServiceConfig());
            }

            @Override
            protected String createQuery() {
                // A uniqueness conflict replaces the stored config for that service rather than
                // failing the insert.
                return "INSERT OR REPLACE INTO `service_config` (`service_name`,`service_config`) VALUES (?,?)";
            }
        };
        this.__deletionAdapterOfServiceConfigEntity = new EntityDeletionOrUpdateAdapter<ServiceConfigEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final ServiceConfigEntity entity) {
                statement.bindString(1, entity.getServiceName());
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `service_config` WHERE `service_name` = ?";
            }
        };
        this.__updateAdapterOfServiceConfigEntity = new EntityDeletionOrUpdateAdapter<ServiceConfigEntity>(__db) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                    final ServiceConfigEntity entity) {
                statement.bindString(1, entity.getServiceName());
                statement.bindString(2, entity.getServiceConfig());
                // The service name fills both the new value at position 1 and the WHERE key at
                // position 3, so the key cannot be renamed through this adapter.
                statement.bindString(3, entity.getServiceName());
            }

            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `service_config` SET `service_name` = ?,`service_config` = ? WHERE `service_name` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM service_config";
                return _query;
            }
        };
    }

    @Override
    public Object insertAll(final Object[] entities,
            final Continuation<? super Unit> continuation) {
        // The array must really be a ServiceConfigEntity[] at runtime, or the cast throws
        // ClassCastException.
        return insertBatch((ServiceConfigEntity[]) entities, continuation);
    }

    @Override
    public Object getServiceConfig(final String serviceName,
            final Continuation<? super String> continuation) {
        // Selects the single config column, which is why the cursor is read at index 0 below.
        final String _sql = "SELECT service_config FROM service_config WHERE service_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, serviceName);
        // Lets cancellation of the calling coroutine abort the query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
            @Override
            public String call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final String _result;
                    // Null comes back both when no row matches and when the stored value is NULL,
                    // so callers cannot tell the two apart.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getString(0);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                // The statement has no WHERE clause, so it removes every row in the table.
                try {
                    __db.beginTransaction();
                    try {
                        // The deleted-row count is discarded; callers only get Unit.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        // Without setTransactionSuccessful having run, ending the transaction
                        // rolls the wipe back.
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    public Object insertBatch(final ServiceConfigEntity[] entities,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // One transaction covers the whole array, so a failure on any entity leaves
                    // none of the batch stored.
                    __insertionAdapterOfServiceConfigEntity.insert(entities);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the shared immutable empty list.
     */
    public static List<Class<?>> empty() {
        return Collections.emptyList();
    }
}
