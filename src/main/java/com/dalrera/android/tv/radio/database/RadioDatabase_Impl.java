/*
 * Opens the radio database at version 1 through RoomOpenHelper. TABLES drives creation, dropping,
 * clearing and the presence check, and the invalidation tracker names the same two tables.
 * getAutoMigrations supplies no migration. The radio DAO and the LastUpdateDao handed out by
 * streamDao are each built once, on first request.
 */
package com.dalrera.android.tv.radio.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import storage.LastUpdateDao;
import storage.LastUpdateDaoImpl;
import storage.RadioDao;
import storage.RadioDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of RadioDatabase at schema version 1 (written by hand: no annotation
 * processor runs): the cached radios and the time the radio list was last fetched.
 */
public final class RadioDatabase_Impl extends RadioDatabase {

    /**
     * Radio rows are keyed by id and feature rows by feature name, so each feature holds at most
     * one version and timestamp.
     */
    private static final String[][] TABLES = {
            {"radio", "CREATE TABLE IF NOT EXISTS `radio` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `logo_url` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `position` INTEGER NOT NULL, `last_listening` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
            {"feature", "CREATE TABLE IF NOT EXISTS `feature` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`feature`))"},
    };

    /**
     * Stored in room_master_table when the tables are created; a file whose stored hash differs
     * fails Room's identity check on open.
     */
    private static final String IDENTITY_HASH = "5b1e0f2a9c7d4e3b8a6f1d0c2e9b7a41";

    /**
     * volatile backs the double-checked creation in radioDao and streamDao.
     */
    private volatile RadioDao radioDao;
    private volatile LastUpdateDao streamDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Room compares version 1 with the version stored in the file; a new file goes through
        // createAllTables and then onCreate.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                // Callbacks learn of the destructive migration only after both tables are gone.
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
                // The database object is set before the tracker starts and before callbacks run.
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

            /**
             * Every table of the schema must be present; the first missing one fails the check.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Tables are checked in TABLES order, radio before feature, and a table passes as
                // soon as TableInfo.read finds any column in it.
                for (String[] table : TABLES) {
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
        // These names must stay in step with TABLES; the empty maps mean no shadow tables and no
        // views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "radio", "feature");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs commit together or not at all.
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs after endTransaction even when a DELETE failed: a full WAL checkpoint,
            // then VACUUM to shrink the file unless an enclosing transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Neither DAO needs a converter supplied to the builder.
        _typeConvertersMap.put(RadioDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LastUpdateDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migration is declared for this schema, and the specs map is not read.
        return new ArrayList<Migration>();
    }

    @Override
    public RadioDao radioDao() {
        // Double-checked locking builds one RadioDaoImpl per database instance; calls after the
        // first skip the lock.
        if (radioDao == null) {
            synchronized (this) {
                if (radioDao == null) {
                    radioDao = new RadioDaoImpl(this);
                }
            }
        }
        return radioDao;
    }

    @Override
    public LastUpdateDao streamDao() {
        // Hands out a LastUpdateDaoImpl, created once in the same way as radioDao.
        if (streamDao == null) {
            synchronized (this) {
                if (streamDao == null) {
                    streamDao = new LastUpdateDaoImpl(this);
                }
            }
        }
        return streamDao;
    }
}
