/*
 * Stores and reads MoreInfoDataEntity rows in one SQLite table through Room, using blocking calls.
 * Each method first asserts it is not inside a suspending transaction and then runs its statement.
 * Writes are wrapped in a transaction, and reads map cursor rows into new entities. The language
 * list is flattened to one string by Converter.toSerializedStringList on insert and rebuilt by
 * Converter.getStringListFrom on read, so those two must stay inverses of each other.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.sfr.database.Converter;
import com.dalrera.android.services.core.sfr.database.MoreInfoDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MoreInfoDaoImpl implements MoreInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<MoreInfoDataEntity> __insertionAdapterOfMoreInfoDataEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public MoreInfoDaoImpl(RoomDatabase database) {
        this.__db = database;

        // Indices 1 to 6 match the column order in createQuery. Only languageDefault and file can
        // be written as NULL; the other fields are bound directly.
        this.__insertionAdapterOfMoreInfoDataEntity = new EntityInsertionAdapter<MoreInfoDataEntity>(database) {
            @Override
            protected void bind(SupportSQLiteStatement statement, MoreInfoDataEntity entity) {
                statement.bindString(1, entity.device);
                statement.bindString(2, entity.type);
                statement.bindString(3, entity.version);
                statement.bindString(4, Converter.toSerializedStringList(entity.language));
                if (entity.languageDefault == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.languageDefault);
                }
                if (entity.file == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.file);
                }
            }

            @Override
            protected String createQuery() {
                // A row that clashes on a key or unique constraint is replaced rather than making
                // the insert fail.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_more_info` (`device`,`type`,`version`,`language`,`languageDefault`,`file`) VALUES (?,?,?,?,?,?)";
            }
        };

        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM dalrera_core_sfr_more_info";
            }
        };
    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        // Throws if this thread is inside a suspending transaction, where these blocking calls are
        // not allowed.
        this.__db.assertNotSuspendingTransaction();
        // The statement goes back to the shared pool in the outer finally even if the delete or
        // the commit throws. Without setTransactionSuccessful, endTransaction rolls the delete
        // back.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override
    public List<MoreInfoDataEntity> getByDeviceAndType(String device, String type) {
        // Two placeholders, bound in order to device and type. When nothing matches, the result is
        // an empty list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM dalrera_core_sfr_more_info WHERE device=? AND type=?", 2);
        acquire.bindString(1, device);
        acquire.bindString(2, type);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Columns are found by name, so SELECT * order does not matter, and a missing column
            // throws.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "device");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "version");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "language");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "languageDefault");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "file");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                MoreInfoDataEntity moreInfoDataEntity = new MoreInfoDataEntity();
                moreInfoDataEntity.device = query.getString(columnIndexOrThrow);
                moreInfoDataEntity.type = query.getString(columnIndexOrThrow2);
                moreInfoDataEntity.version = query.getString(columnIndexOrThrow3);
                moreInfoDataEntity.language = Converter.getStringListFrom(query.getString(columnIndexOrThrow4));
                // The nullable columns are checked with isNull, so a NULL cell becomes a null
                // field.
                if (query.isNull(columnIndexOrThrow5)) {
                    moreInfoDataEntity.languageDefault = null;
                } else {
                    moreInfoDataEntity.languageDefault = query.getString(columnIndexOrThrow5);
                }
                if (query.isNull(columnIndexOrThrow6)) {
                    moreInfoDataEntity.file = null;
                } else {
                    moreInfoDataEntity.file = query.getString(columnIndexOrThrow6);
                }
                arrayList.add(moreInfoDataEntity);
            }
            // The cursor and the query are released both here on success and in the catch before
            // any failure is rethrown.
            query.close();
            acquire.release();
            return arrayList;
        } catch (Throwable th) {
            query.close();
            acquire.release();
            throw th;
        }
    }

    @Override
    public int count() {
            RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT count(*) FROM dalrera_core_sfr_more_info", 0);
            this.__db.assertNotSuspendingTransaction();
            Cursor query = DBUtil.query(this.__db, acquire, false, null);
            try {
                // count(*) returns one row. The 0 fallback only covers a cursor that has no first
                // row.
                return query.moveToFirst() ? query.getInt(0) : 0;
            } finally {
                query.close();
                acquire.release();
            }
        }

    @Override
    public void insertAll(List<MoreInfoDataEntity> moreInfos) {
        __db.assertNotSuspendingTransaction();
        // The whole list goes in one transaction, so a failure part-way through leaves none of it
        // stored.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMoreInfoDataEntity.insert(moreInfos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
