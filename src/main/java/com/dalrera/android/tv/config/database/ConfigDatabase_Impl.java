/*
 * Builds the cache database through Room at schema version 1. It has two tables: one row per
 * feature with the time that feature was last refreshed, and one row per service name with that
 * service's configuration text. TABLES drives table creation, the destructive drop, schema
 * validation and clearing, while createInvalidationTracker names the same two tables for change
 * notifications. configDao and serviceDao each build their DAO once under this object's lock and
 * return that same instance afterwards.
 */
package com.dalrera.android.tv.config.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.db.LastUpdateDao;
import app.cache.db.LastUpdateDaoImpl;
import app.cache.db.ServiceConfigDao;
import app.cache.db.ServiceConfigDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ConfigDatabase at schema version 1: the service configurations and the
 * time each feature was last refreshed.
 */
public final class ConfigDatabase_Impl extends ConfigDatabase {

    /**
     * Both tables are keyed by a single text column, so there is at most one row per feature and
     * one row per service name.
     */
    private static final String[][] TABLES = {
            {"last_update", "CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))"},
            {"service_config", "CREATE TABLE IF NOT EXISTS `service_config` (`service_name` TEXT NOT NULL, `service_config` TEXT NOT NULL, PRIMARY KEY(`service_name`))"},
    };

    /**
     * Stored on creation and passed as the expected hash, so RoomOpenHelper rejects a file created
     * under another hash.
     */
    private static final String IDENTITY_HASH = "0e7a0d3c2b1f4a5e6d7c8b9a0f1e2d3c";

    /**
     * Volatile so that the unlocked null checks in the getters see a DAO only after it is fully
     * constructed.
     */
    private volatile LastUpdateDao lastUpdateDao;
    private volatile ServiceConfigDao serviceConfigDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 with no migrations means that any version change in the file cannot go through
        // a migration step.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id makes INSERT OR REPLACE overwrite the single hash row rather than
                // add another one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    // Drops only the tables listed in TABLES; the hash table is left for
                    // createAllTables to overwrite.
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                // The null check covers a database built with no registered callbacks.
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
                // Storing the connection and starting the tracker before the callbacks lets a
                // callback's writes notify observers.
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
                for (String[] table : TABLES) {
                    // TableInfo.read finds no columns for an absent table, so if last_update
                    // exists but service_config does not, the result is false with the message
                    // "service_config is missing".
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
        // The names here must match TABLES, or changes to an unlisted table would not reach
        // LiveData or Flow observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "last_update", "service_config");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the deletes, checkpoint and VACUUM below block on
        // disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // Commits the deletes, or rolls them back if an execSQL threw before
            // setTransactionSuccessful, leaving both tables as they were.
            super.endTransaction();
            // Moves the write-ahead log into the main file so that VACUUM can reclaim the freed
            // pages.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it runs only when no caller
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(LastUpdateDao.class, LastUpdateDaoImpl.empty());
        _typeConvertersMap.put(ServiceConfigDao.class, ServiceConfigDaoImpl.empty());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<Migration>();
    }

    @Override
    public LastUpdateDao configDao() {
        // The first check skips the lock once the DAO exists; the second, under the lock, keeps
        // two racing first calls from building two DAOs.
        if (lastUpdateDao == null) {
            synchronized (this) {
                if (lastUpdateDao == null) {
                    lastUpdateDao = new LastUpdateDaoImpl(this);
                }
            }
        }
        // Read after the lock is released; the volatile write guarantees a built instance here.
        return lastUpdateDao;
    }

    @Override
    public ServiceConfigDao serviceDao() {
        // Follows the same double-checked pattern as configDao, using its own field and the same
        // lock.
        if (serviceConfigDao == null) {
            synchronized (this) {
                if (serviceConfigDao == null) {
                    serviceConfigDao = new ServiceConfigDaoImpl(this);
                }
            }
        }
        return serviceConfigDao;
    }
}
