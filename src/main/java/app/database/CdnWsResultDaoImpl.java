/*
 * Holds the Room database plus three reusable statements over the CdnWsResult table: an
 * insert-or-replace adapter, a delete filtered by service, and a delete that clears the table.
 * Each is built once in the constructor from the same database.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.sfr.ws.model.CdnWsResult;

import java.util.Collections;
import java.util.List;

public final class CdnWsResultDaoImpl implements CdnWsResultDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CdnWsResult> __insertionAdapterOfCdnWsResult;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByService;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CdnWsResultDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfCdnWsResult = new EntityInsertionAdapter<CdnWsResult>(database) {
            @Override
            protected void bind(SupportSQLiteStatement statement, CdnWsResult entity) {
                // Bound in the column order given in createQuery. The success flag is stored as 1
                // or 0 because SQLite has no boolean column type.
                statement.bindString(1, entity.getService());
                statement.bindLong(2, entity.isSuccessful() ? 1 : 0);
                statement.bindLong(3, entity.getLocalTs());
                statement.bindString(4, entity.getVersion());
                statement.bindString(5, entity.getErrorType());
            }

            @Override
            protected String createQuery() {
                // A row that clashes on a key or unique constraint replaces the stored one instead
                // of failing the insert.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_cdn_ws_result` (`service`,`success`,`local_ts`,`version`,`error_type`) VALUES (?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteByService = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single placeholder takes a service value each time the statement is used.
                return "DELETE FROM dalrera_core_sfr_cdn_ws_result WHERE service = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM dalrera_core_sfr_cdn_ws_result";
            }
        };
    }

    /**
     * Returns the shared immutable empty list from Collections, so callers must not add to it.
     */
    public static List getEmptyList() {
        return Collections.emptyList();
    }
}
