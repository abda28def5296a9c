/*
 * Builds and opens the SQLite file behind CdnDatabase through Room's RoomOpenHelper. The TABLES
 * array is the one list that drives table creation, dropping, the schema check, change tracking
 * and clearing. The Delegate built in createOpenHelper creates the tables on first open and drops
 * them on destructive migration. It also forwards lifecycle events to the registered callbacks.
 * Each DAO getter builds its DAO once, on first use, and returns that instance afterwards.
 * clearAllTables empties every table in one transaction.
 */
package com.dalrera.android.services.core.sfr.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.ApplicationDao;
import app.database.ApplicationDaoImpl;
import app.database.CdnWsResultDao;
import app.database.CdnWsResultDaoImpl;
import app.database.MoreInfoDao;
import app.database.MoreInfoDaoImpl;
import app.database.SplashDao;
import app.database.SplashDao2;
import app.database.TutorialDao;
import app.database.TutorialDao2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of CdnDatabase at schema version 7: six tables for the CDN cache (more apps,
 * splash settings and pictures, tutorials, more info and the web-service results), one lazily
 * built DAO of each kind.
 */
public final class CdnDatabase_Impl extends CdnDatabase {

    /**
     * Table name and CREATE statement of each entity, in entity order.
     */
    private static final String[][] TABLES = {
            {"dalrera_core_sfr_application", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_application` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `description` TEXT NOT NULL, `appIconUrl` TEXT NOT NULL, `display_order` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`packageName`))"},
            {"dalrera_core_sfr_splash_settings", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_settings` (`splash_version` INTEGER NOT NULL, `language` TEXT NOT NULL, `size` TEXT NOT NULL, `orientation` TEXT NOT NULL, `images` TEXT NOT NULL, `splash_run` INTEGER NOT NULL, PRIMARY KEY(`splash_version`))"},
            {"dalrera_core_sfr_splash_pictures", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_pictures` (`version` INTEGER NOT NULL, `image_index` INTEGER NOT NULL, `language` TEXT NOT NULL, `orientation` TEXT NOT NULL, `image` BLOB, PRIMARY KEY(`version`, `image_index`, `language`, `orientation`))"},
            {"dalrera_core_sfr_tutorial", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_tutorial` (`tutorial_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_order` INTEGER NOT NULL, `image_name` TEXT NOT NULL, `image` BLOB, `downloaded` INTEGER NOT NULL, `type` INTEGER NOT NULL, `language` TEXT NOT NULL, `application_version` TEXT NOT NULL, `size` TEXT NOT NULL, `is_dark` INTEGER NOT NULL)"},
            {"dalrera_core_sfr_more_info", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_more_info` (`device` TEXT NOT NULL, `type` TEXT NOT NULL, `version` TEXT NOT NULL, `language` TEXT, `languageDefault` TEXT, `file` TEXT, PRIMARY KEY(`device`, `type`, `version`))"},
            {"dalrera_core_sfr_cdn_ws_result", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_cdn_ws_result` (`service` TEXT NOT NULL, `success` INTEGER NOT NULL, `local_ts` INTEGER NOT NULL, `version` TEXT NOT NULL, `error_type` TEXT NOT NULL, PRIMARY KEY(`service`))"},
    };

    /**
     * Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
     * both the expected and the legacy hash. Room compares the stored value on every open and
     * refuses a file whose hash matches neither.
     */
    private static final String IDENTITY_HASH = "5c0b8b1d6a2f4e3a9d7c6b5a4f3e2d1c";

    /**
     * Volatile, so a DAO built under the lock in its getter is seen fully built by threads that
     * read it without the lock. Each field stays null until its getter first runs.
     */
    private volatile ApplicationDao applicationDao;
    private volatile SplashDao splashDao;
    private volatile TutorialDao tutorialDao;
    private volatile MoreInfoDao moreInfoDao;
    private volatile CdnWsResultDao cdnWsResultDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 7 given to the Delegate is the schema version that RoomOpenHelper compares with the
        // version stored in the file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each statement uses IF NOT EXISTS, so a table already in the file keeps its
                // rows.
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                // Row 42 of room_master_table holds the identity hash, and INSERT OR REPLACE keeps
                // a single such row when the tables are created again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String[] table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                // Callbacks hear of the destructive migration only after every table is gone.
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
                // mDatabase is set before the invalidation tracker is initialised and before the
                // callbacks run, so both can reach the open database.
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
                // Removes Room's FTS sync triggers before any migration runs. onPostMigrate does
                // nothing afterwards.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * Every table of the schema must be present; the first missing one fails the check.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // A table that does not exist reads back with no columns, which is how a missing
                // one is found. Only presence is checked.
                for (String[] table : TABLES) {
                    final TableInfo _existing = TableInfo.read(_db, table[0]);
                    if (_existing.columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The helper keeps the configured file name, and the factory from the configuration opens
        // it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names are copied from TABLES in the same order, so the tracker watches all six tables.
        // The two empty maps mean no shadow tables and no views.
        final String[] _tables = new String[TABLES.length];
        for (int _i = 0; _i < TABLES.length; _i++) {
            _tables[_i] = TABLES[_i][0];
        }
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), _tables);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, since the deletes and
        // VACUUM block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // A DELETE that throws skips setTransactionSuccessful, so endTransaction rolls every table
        // back together.
        try {
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the changes into the main
            // file and VACUUM compacts it. VACUUM is skipped while an outer transaction is open,
            // because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO class to the type converter classes it needs, taken from each DAO's own
        // static helper, so Room can check that they were supplied.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ApplicationDao.class, ApplicationDaoImpl.getEmptyList());
        _typeConvertersMap.put(SplashDao.class, SplashDao2.getRequiredConverters());
        _typeConvertersMap.put(TutorialDao.class, TutorialDao2.getRequiredConverters());
        _typeConvertersMap.put(MoreInfoDao.class, MoreInfoDaoImpl.getEmptyList());
        _typeConvertersMap.put(CdnWsResultDao.class, CdnWsResultDaoImpl.getEmptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        // The one auto-migration Room is given for this database.
        _autoMigrations.add(new CdnDatabase_AutoMigration_6_7_Impl());
        return _autoMigrations;
    }

    @Override
    public TutorialDao tutorialDao() {
        // Double-checked locking. The first check skips the lock once the DAO exists, and the
        // second keeps two racing threads from each building one. The same pattern repeats in
        // every getter below.
        if (tutorialDao == null) {
            synchronized (this) {
                if (tutorialDao == null) {
                    tutorialDao = new TutorialDao2(this);
                }
            }
        }
        return tutorialDao;
    }

    @Override
    public ApplicationDao applicationDao() {
        if (applicationDao == null) {
            synchronized (this) {
                if (applicationDao == null) {
                    applicationDao = new ApplicationDaoImpl(this);
                }
            }
        }
        return applicationDao;
    }

    @Override
    public SplashDao splashDao() {
        if (splashDao == null) {
            synchronized (this) {
                if (splashDao == null) {
                    splashDao = new SplashDao2(this);
                }
            }
        }
        return splashDao;
    }

    @Override
    public MoreInfoDao moreInfoDao() {
        if (moreInfoDao == null) {
            synchronized (this) {
                if (moreInfoDao == null) {
                    moreInfoDao = new MoreInfoDaoImpl(this);
                }
            }
        }
        return moreInfoDao;
    }

    @Override
    public CdnWsResultDao cdnWsResultDao() {
        if (cdnWsResultDao == null) {
            synchronized (this) {
                if (cdnWsResultDao == null) {
                    cdnWsResultDao = new CdnWsResultDaoImpl(this);
                }
            }
        }
        return cdnWsResultDao;
    }
}
