/*
 * Opens the in-app message database through Room: createOpenHelper wraps a delegate in
 * RoomOpenHelper, which creates the tables and stores IDENTITY_HASH on first open, checks that
 * hash and onValidateSchema on later opens, then runs onOpen. TABLES is the single list that
 * create, drop, validate and clear all loop over, so a new table needs a row there and its name in
 * createInvalidationTracker. inAppMessageDao builds one DAO that all callers share.
 */
package com.dalrera.android.services.welbevia.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.welbevia.dao.InAppMessageDao;
import app.welbevia.dao.InAppMessageDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of WelbeViaDatabase at schema version 1 (written by hand: no annotation
 * processor runs): the in-app messages shown (table in_app_msg_display, as InAppMessageDaoImpl
 * reads and writes it).
 */
public final class WelbeViaDatabase_Impl extends WelbeViaDatabase {

    /**
     * Each row pairs the table name (index 0, used by drop, validate and clear) with its CREATE
     * statement (index 1, used only by createAllTables); the columns must match what the DAO reads
     * and writes.
     */
    private static final String[][] TABLES = {
            {"in_app_msg_display", "CREATE TABLE IF NOT EXISTS `in_app_msg_display` (`id` TEXT NOT NULL, `closed_forever` INTEGER NOT NULL, `closed_by_user` INTEGER NOT NULL, `displayed_at_date` INTEGER NOT NULL, `displayed_at_launch` INTEGER NOT NULL, `displayed_at_version` TEXT NOT NULL, `displayed_count` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
    };

    /**
     * Stored in room_master_table on creation and passed to RoomOpenHelper as the expected hash,
     * so Room refuses to open a file that was created under a different hash.
     */
    private static final String IDENTITY_HASH = "3e9a1c7b5d2f4a6e8c0b9d1f3a5c7e92";

    /**
     * Volatile so that the unlocked read in inAppMessageDao sees a fully built DAO.
     */
    private volatile InAppMessageDao inAppMessageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is compared with the file's stored version; with no migrations and the
        // builder's destructive fallback, raising it makes Room drop and recreate the tables,
        // which loses the display history.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps one hash row, so running creation again
                // overwrites that row instead of failing.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the tracker is set up before the callbacks run, so
                // writes made by a callback already notify observers.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    // TableInfo.read returns no columns for a table that does not exist, so this
                    // checks only that the table is present, not its column types.
                    if (TableInfo.read(_db, table[0]).columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only about changes to the tables named here; the two empty maps
        // mean there are no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "in_app_msg_display");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits, or rolls back if setTransactionSuccessful was never reached,
            // so a failed delete leaves every row in place.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                // SQLite rejects VACUUM inside a transaction, so it runs only when the caller
                // holds no outer transaction.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(InAppMessageDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public InAppMessageDao inAppMessageDao() {
        // The unlocked check serves later calls; the check again under the lock ensures that two
        // racing first calls build only one DAO.
        if (inAppMessageDao != null) {
            return inAppMessageDao;
        }
        synchronized (this) {
            if (inAppMessageDao == null) {
                inAppMessageDao = new InAppMessageDaoImpl(this);
            }
            return inAppMessageDao;
        }
    }
}
