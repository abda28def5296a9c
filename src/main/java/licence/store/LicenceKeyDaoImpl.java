/*
 * Stores LicenseCacheEntry records in the licence_key_set SQLite table through Room, with the url
 * column holding each entry's id. insert and delete each run one prepared statement inside their
 * own transaction, while getAll reads every row and builds a new entry for each. Every public
 * method asserts that it is not running inside a suspending transaction before it touches the
 * database. All statements are prepared against the one database passed to the constructor.
 */
package licence.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LicenceKeyDaoImpl implements LicenceKeyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfLicenseCacheEntry;
    private final EntityInsertionAdapter __insertionAdapterOfLicenseCacheEntry_1;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLicenseCacheEntry;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLicenseCacheEntry;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LicenceKeyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLicenseCacheEntry = new EntityInsertionAdapter<LicenseCacheEntry>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `licence_key_set` (`url`,`offlineLicenseKeySetId`,`licenceValidityMs`,`licenseDurationMs`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                bindEntity(stmt, value);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                stmt.bindString(1, value.getId());
                stmt.bindBlob(2, value.getOfflineLicenseKeySetId());
                stmt.bindLong(3, value.getLicenseValidityMillis());
                stmt.bindLong(4, value.getLicenseDurationMillis());
            }
        };
        // OR REPLACE means a uniqueness conflict, such as an existing row with the same url,
        // replaces the old row instead of failing, so insert can be repeated for one id.
        this.__insertionAdapterOfLicenseCacheEntry_1 = new EntityInsertionAdapter<LicenseCacheEntry>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `licence_key_set` (`url`,`offlineLicenseKeySetId`,`licenceValidityMs`,`licenseDurationMs`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                bindEntity(stmt, value);
            }

            // Binding indexes are 1-based and follow the column list above: 1 is the url from
            // getId, 2 the key set id blob, 3 the validity millis and 4 the duration millis.
            protected void bindEntity(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                stmt.bindString(1, value.getId());
                stmt.bindBlob(2, value.getOfflineLicenseKeySetId());
                stmt.bindLong(3, value.getLicenseValidityMillis());
                stmt.bindLong(4, value.getLicenseDurationMillis());
            }
        };
        // Rows are matched by url alone, so only the entry's id is bound; its other fields play no
        // part in the delete.
        this.__deletionAdapterOfLicenseCacheEntry = new EntityDeletionOrUpdateAdapter<LicenseCacheEntry>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `licence_key_set` WHERE `url` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                bindEntity(stmt, value);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                stmt.bindString(1, value.getId());
            }
        };
        this.__updateAdapterOfLicenseCacheEntry = new EntityDeletionOrUpdateAdapter<LicenseCacheEntry>(__db) {
            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `licence_key_set` SET `url` = ?,`offlineLicenseKeySetId` = ?,`licenceValidityMs` = ?,`licenseDurationMs` = ? WHERE `url` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                bindEntity(stmt, value);
            }

            protected void bindEntity(SupportSQLiteStatement stmt, LicenseCacheEntry value) {
                stmt.bindString(1, value.getId());
                stmt.bindBlob(2, value.getOfflineLicenseKeySetId());
                stmt.bindLong(3, value.getLicenseValidityMillis());
                stmt.bindLong(4, value.getLicenseDurationMillis());
                stmt.bindString(5, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM licence_key_set";
                return query;
            }
        };
    }

    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(LicenseCacheEntry licence) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLicenseCacheEntry_1.insert(licence);
            // Success must be marked after the write and before endTransaction, otherwise the
            // change is discarded.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(LicenseCacheEntry licence) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfLicenseCacheEntry.handle(licence);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LicenseCacheEntry> getAll() {
        String query = "SELECT * FROM licence_key_set";
        // acquire takes the bind-argument count, which is zero because the query has no
        // placeholders.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(query, 0);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
        try {
            // Column positions are looked up once by name before the loop, and a missing column
            // throws instead of reading the wrong field.
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int offlineLicenseKeySetIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offlineLicenseKeySetId");
            int licenceValidityMsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "licenceValidityMs");
            int licenseDurationMsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "licenseDurationMs");
            // The list is presized to the row count, so adding entries never regrows it.
            List<LicenseCacheEntry> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(urlIndex);
                byte[] offlineLicenseKeySetId = cursor.getBlob(offlineLicenseKeySetIdIndex);
                long licenseValidityMillis = cursor.getLong(licenceValidityMsIndex);
                long licenseDurationMillis = cursor.getLong(licenseDurationMsIndex);
                LicenseCacheEntry item = new LicenseCacheEntry(id, offlineLicenseKeySetId, licenseValidityMillis, licenseDurationMillis);
                result.add(item);
            }
            return result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally frees both even when a
            // column lookup or a row read throws.
            cursor.close();
            roomSQLiteQuery.release();
        }
    }
}
