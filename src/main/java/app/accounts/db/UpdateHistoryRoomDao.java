/*
 * Appends rows to the update_history table through Room. The constructor prepares one insertion
 * adapter, and insertAll writes a whole batch of entities through it inside a single transaction
 * on Room's transaction dispatcher.
 */
package app.accounts.db;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.store.entity.UpdateHistoryEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to `update_history`: one row appended per update.
 */
public final class UpdateHistoryRoomDao implements UpdateHistoryDao {

    private final RoomDatabase database;
    private final EntityInsertionAdapter<UpdateHistoryEntity> insertionAdapter;

    public UpdateHistoryRoomDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UpdateHistoryEntity>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR ABORT makes a conflict on a unique key throw instead of replacing, so
                // a stored history row is never overwritten by this insert.
                return "INSERT OR ABORT INTO `update_history` (`id`,`login`,`feature`,`version`,`status`,`update_ms`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, UpdateHistoryEntity entity) {
                // Only id and version may be null. The other four fields are bound directly, in
                // the query's column order.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                statement.bindString(2, entity.getLogin());
                statement.bindString(3, entity.getFeature());
                if (entity.getVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getVersion());
                }
                statement.bindString(5, entity.getStatus());
                statement.bindLong(6, entity.getUpdateMs());
            }
        };
    }

    @Override
    public Object insertAll(Object[] entities, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only after every row is inserted, so an
                // abort on any row rolls the whole batch back in endTransaction.
                database.beginTransaction();
                try {
                    insertionAdapter.insert((UpdateHistoryEntity[]) entities);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }
}
