/*
 * Builds and opens PrivacyDatabase's SQLite file through Room's RoomOpenHelper, from the three
 * CREATE statements in TABLES. Those statements also drive dropping, the schema check and
 * clearing. The Delegate's callbacks create the tables on first open and drop them on destructive
 * migration. They also pass lifecycle events to the registered callbacks. privacyDao hands out one
 * DAO built on first use, and clearAllTables empties all three tables in a single transaction.
 */
package com.dalrera.android.services.privacy.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.privacy4.PrivacyDao;
import app.privacy4.PrivacyDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of PrivacyDatabase at schema version 1 (written by hand: no annotation
 * processor runs): the lines' privacy sessions, a summary of the last privacy response of each
 * session, and the consents given per session.
 */
public final class PrivacyDatabase_Impl extends PrivacyDatabase {

    /**
     * privacy_session and privacy hold one row per sessionId. privacy_purpose is keyed on
     * sessionId and typeConsent, so a session has at most one row per consent type. defaultValue
     * becomes 0 when an insert leaves it out.
     */
    private static final String[][] TABLES = {
            {"privacy_session", "CREATE TABLE IF NOT EXISTS `privacy_session` (`sessionId` TEXT NOT NULL, `pseudo` TEXT, `type` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))"},
            {"privacy", "CREATE TABLE IF NOT EXISTS `privacy` (`sessionId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT, `header` TEXT, `footer` TEXT, `isDisplay` INTEGER NOT NULL, `needCguDisplay` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))"},
            {"privacy_purpose", "CREATE TABLE IF NOT EXISTS `privacy_purpose` (`sessionId` TEXT NOT NULL, `typeConsent` TEXT NOT NULL, `currentValue` INTEGER NOT NULL, `label` TEXT, `question` TEXT, `shortQuestion` TEXT, `longQuestion` TEXT, `about` TEXT, `defaultValue` INTEGER NOT NULL DEFAULT 0, `lastModificationDate` TEXT, `isConsentExpired` INTEGER, PRIMARY KEY(`sessionId`, `typeConsent`))"},
    };

    /**
     * Stored in room_master_table when the tables are created. On every open, RoomOpenHelper
     * checks it against the value passed twice below, and a file holding any other hash is
     * refused.
     */
    private static final String IDENTITY_HASH = "7c2d4f0a8e1b9c3d5a6f7e8d9c0b1a23";

    private volatile PrivacyDao privacyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version RoomOpenHelper compares with the file's own. onPreMigrate
        // and onPostMigrate do nothing here.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS leaves a table that is already present, and its rows, unchanged.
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
                // Registered callbacks learn of the destructive migration only after all three
                // tables are dropped.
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
                // mDatabase is set before the invalidation tracker starts, since the tracker works
                // on this open database.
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
                    // A table that does not exist reads back with no columns. The first missing
                    // table ends the check, with its name in the message.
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
        // These names repeat TABLES by hand and must be kept in step with it. Otherwise, changes
        // to a table added there are not reported to observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "privacy_session", "privacy", "privacy_purpose");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, since the deletes,
        // the checkpoint and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // A DELETE that throws skips setTransactionSuccessful, so endTransaction rolls back
            // all three tables together.
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint moves WAL pages into the main file before VACUUM compacts it.
            // VACUUM is skipped while an outer transaction is open, as SQLite forbids it there.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // PrivacyDao is registered with an empty converter list.
        _typeConvertersMap.put(PrivacyDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Version 1 registers no auto-migrations.
        return new ArrayList<Migration>();
    }

    @Override
    public PrivacyDao privacyDao() {
        // Fast path without the lock once the DAO exists. Volatile makes the built instance
        // visible to other threads.
        if (privacyDao != null) {
            return privacyDao;
        }
        // Inside the lock the field is checked again, so two racing threads build only one DAO.
        // The value is returned while the lock is still held.
        synchronized (this) {
            if (privacyDao == null) {
                privacyDao = new PrivacyDao_Impl(this);
            }
            return privacyDao;
        }
    }
}
