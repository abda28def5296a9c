/*
 * Opens the live database through RoomOpenHelper. The TABLES list drives table creation, dropping,
 * clearing and the presence check, while the invalidation tracker names the same three tables
 * separately. On open, Room compares the stored identity hash with IDENTITY_HASH and upgrades a
 * version 7 file through the migration from getAutoMigrations before the schema check runs. Each
 * DAO is built on first request and then reused. A new table needs an entry both in TABLES and in
 * the tracker's names.
 */
package com.dalrera.android.tv.live.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.store2.ChannelDao;
import app.store2.ChannelDao2;
import app.store2.FavoriteChannelDao;
import app.store2.FavoriteChannelDaoImpl;
import app.store2.LastUpdateDao;
import app.store2.LastUpdateDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of LiveDatabase at schema version 8: the channels of the service plan, the
 * favourite channels and the time each live feature was last stored.
 */
public final class LiveDatabase_Impl extends LiveDatabase {

    /**
     * Each entry is {table name, CREATE statement}. Index 0 feeds DROP, DELETE and the presence
     * check, and index 1 feeds createAllTables. The channel columns end with the three aff_on
     * flags that the 7 to 8 migration adds, so a fresh file and a migrated one carry the same
     * columns.
     */
    private static final String[][] TABLES = {
            {"channel", "CREATE TABLE IF NOT EXISTS `channel` (`service_id` TEXT NOT NULL, `id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, "
                    + "`access` INTEGER NOT NULL, `can_cast` INTEGER NOT NULL, `uhd` INTEGER NOT NULL, `npvr` INTEGER NOT NULL, `npvr_id` TEXT, "
                    + "`is_adult` INTEGER NOT NULL, `start_over` INTEGER NOT NULL, `startover_id` TEXT, `timeshift` INTEGER NOT NULL, "
                    + "`timeshift_id` TEXT, `session_controlled` INTEGER NOT NULL, `stream_available` INTEGER NOT NULL, `streams` TEXT NOT NULL, "
                    + "`title` TEXT NOT NULL, `description` TEXT, `number` INTEGER NOT NULL, `categories` TEXT NOT NULL, `images` TEXT NOT NULL, "
                    + "`replay_catalog_id` TEXT, `is_fast` INTEGER NOT NULL, `region_code` TEXT, `third_party_application_id` TEXT, "
                    + "`aff_on_npvr` INTEGER NOT NULL, `aff_on_timeshift` INTEGER NOT NULL, `aff_on_startover` INTEGER NOT NULL, "
                    + "PRIMARY KEY(`service_id`))"},
            {"favorite_channel", "CREATE TABLE IF NOT EXISTS `favorite_channel` (`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))"},
            {"last_update", "CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))"},
    };

    /**
     * Written to room_master_table when the tables are created and compared on each open; a file
     * holding a different hash fails that check.
     */
    private static final String IDENTITY_HASH = "5d1c7a0e9b3f4c2a8e6d1f0b7a9c3e58";

    /**
     * The DAO fields are volatile so that the double-checked creation in each getter publishes a
     * fully built object to other threads.
     */
    private volatile ChannelDao channelDao;
    private volatile FavoriteChannelDao favoriteChannelDao;
    private volatile LastUpdateDao lastUpdateDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Room compares version 8 with the version stored in the file. A new file goes through
        // createAllTables and then onCreate, and an older file goes through the migrations.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                // Room keeps the identity hash in one fixed row; INSERT OR REPLACE overwrites that
                // row rather than adding a second.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                // Registered callbacks hear of the destructive migration only after every table is
                // dropped; RoomOpenHelper then recreates them through createAllTables.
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
                // mDatabase is assigned before the tracker starts and before callbacks run, so
                // callbacks that use the database object find it open.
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
                // Only presence is checked. TableInfo.read finds no columns for an absent table,
                // so a table with any columns passes, whatever their names or types.
                for (String[] table : TABLES) {
                    if (TableInfo.read(_db, table[0]).columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The helper from the configured factory opens the file named in the configuration and
        // routes its create, upgrade and open events through the Room callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views. The listed names must match
        // TABLES so that writes to any table notify its observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "channel", "favorite_channel", "last_update");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed on the builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs share one transaction, so either every table is emptied or, on failure,
            // none is.
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs after the transaction ends, even when a DELETE failed. The WAL is
            // checkpointed in full, then VACUUM shrinks the file, except while an outer
            // transaction is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Every DAO maps to an empty list: none needs a type converter supplied to the builder.
        _typeConvertersMap.put(ChannelDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FavoriteChannelDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LastUpdateDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    /**
     * Version 7 to 8 adds the channel flags telling whether nPVR, time shift and start over need an
     * extra package.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        _autoMigrations.add(new Migration(7, 8) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase db) {
                // SQLite accepts a NOT NULL column on ADD COLUMN only with a default. DEFAULT 0
                // gives every existing channel 0 for each new flag, which the integer-to-boolean
                // mapping reads as false.
                db.execSQL("ALTER TABLE `channel` ADD COLUMN `aff_on_npvr` INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE `channel` ADD COLUMN `aff_on_timeshift` INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE `channel` ADD COLUMN `aff_on_startover` INTEGER NOT NULL DEFAULT 0");
            }
        });
        return _autoMigrations;
    }

    @Override
    public ChannelDao channelDao() {
        // The unlocked read keeps later calls cheap. The second check under the lock stops two
        // first callers from both building one, so each database instance gets a single
        // ChannelDao2.
        if (channelDao == null) {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDao2(this);
                }
            }
        }
        return channelDao;
    }

    @Override
    public FavoriteChannelDao favoriteChannelDao() {
        // Built once, lazily, in the same double-checked way as channelDao.
        if (favoriteChannelDao == null) {
            synchronized (this) {
                if (favoriteChannelDao == null) {
                    favoriteChannelDao = new FavoriteChannelDaoImpl(this);
                }
            }
        }
        return favoriteChannelDao;
    }

    @Override
    public LastUpdateDao lastUpdateDao() {
        if (lastUpdateDao == null) {
            synchronized (this) {
                if (lastUpdateDao == null) {
                    lastUpdateDao = new LastUpdateDaoImpl(this);
                }
            }
        }
        return lastUpdateDao;
    }
}
