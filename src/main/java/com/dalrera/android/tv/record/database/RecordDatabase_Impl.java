/*
 * Opens the recordings database at version 11. createAllTables writes the three CREATE statements,
 * and onValidateSchema compares every column of each table with its expected definition, stopping
 * at the first mismatch. clearAllTables, dropAllTables and the invalidation tracker name the same
 * three tables separately, so a schema change must touch each of them and the validation maps. No
 * automatic migration is declared, and onPreMigrate removes Room's FTS sync triggers before any
 * migration runs. The DAO getters build their objects lazily, once per instance.
 */
package com.dalrera.android.tv.record.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.ItemRepository;
import app.data.RecordDao;
import app.data.RecordDaoImpl;
import app.data.RecordLocalDataDaoImpl;
import app.data.SettingDao;
import app.data.SettingDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database of the network recordings at schema version 11: the recordings (record_entity),
 * their local data (record_local_data_entity) and the recording settings (record_setting_entity).
 * Each DAO is created on first request.
 */
public final class RecordDatabase_Impl extends RecordDatabase {
    /**
     * Stored in room_master_table when the tables are created; Room refuses to open a file whose
     * stored hash differs.
     */
    private static final String IDENTITY_HASH = "5c1e3f0a7d4b2e6c8a9f1b3d5e7c9a1f";

    /**
     * volatile fields back the double-checked creation in the three getters. Getter and field
     * names differ: recordCastingDao fills recordLocalDataDao, and recordStreamDao fills
     * settingDao.
     */
    private volatile ItemRepository recordDao;
    private volatile RecordDao recordLocalDataDao;
    private volatile SettingDao settingDao;

    @Override
    public ItemRepository recordDao() {
        // The unlocked read comes first, then a second check under the lock, so concurrent first
        // calls still build a single RecordDaoImpl.
        if (recordDao == null) {
            synchronized (this) {
                if (recordDao == null) recordDao = new RecordDaoImpl(this);
            }
        }
        return recordDao;
    }

    @Override
    public RecordDao recordCastingDao() {
        if (recordLocalDataDao == null) {
            synchronized (this) {
                if (recordLocalDataDao == null) recordLocalDataDao = new RecordLocalDataDaoImpl(this);
            }
        }
        return recordLocalDataDao;
    }

    @Override
    public SettingDao recordStreamDao() {
        if (settingDao == null) {
            synchronized (this) {
                if (settingDao == null) settingDao = new SettingDaoImpl(this);
            }
        }
        return settingDao;
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed on the builder.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The three DELETEs run in one transaction, so the tables are emptied together or not
            // at all.
            beginTransaction();
            db.execSQL("DELETE FROM `record_entity`");
            db.execSQL("DELETE FROM `record_local_data_entity`");
            db.execSQL("DELETE FROM `record_setting_entity`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Because this sits in finally, it also follows a failed DELETE: a full WAL
            // checkpoint, then VACUUM only when no outer transaction remains, as SQLite rejects
            // VACUUM inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes notify observers; the empty maps mean no shadow tables and
        // no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
                "record_entity", "record_local_data_entity", "record_setting_entity");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 11 is the schema version Room compares with the one stored in the file.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The primary key is (recording_id, begin_timestamp), so one recording id may hold
                // several rows that differ in begin time. subtitle, diffusion_id, plurimedia_id,
                // category and expire_timestamp are the only nullable columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `record_entity` (`recording_id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT, `epg_id` TEXT NOT NULL, `diffusion_id` TEXT, `plurimedia_id` TEXT, `begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, `begin_margin` INTEGER NOT NULL, `end_margin` INTEGER NOT NULL, `images` TEXT NOT NULL, `category` TEXT, `expire_timestamp` INTEGER, PRIMARY KEY(`recording_id`, `begin_timestamp`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `record_local_data_entity` (`recording_id` TEXT NOT NULL, `was_delete_proposed` INTEGER NOT NULL, PRIMARY KEY(`recording_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `record_setting_entity` (`setting_key` TEXT NOT NULL, `setting_value` TEXT NOT NULL, PRIMARY KEY(`setting_key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps the identity hash in one fixed row; INSERT OR REPLACE overwrites it
                // rather than adding a second.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `record_entity`");
                db.execSQL("DROP TABLE IF EXISTS `record_local_data_entity`");
                db.execSQL("DROP TABLE IF EXISTS `record_setting_entity`");
                // Callbacks are told of the destructive migration once all three tables are
                // dropped.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onDestructiveMigration(db);
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onCreate(db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before the tracker starts and before callbacks run, so
                // both find the database open.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) callback.onOpen(db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes the triggers Room uses to keep FTS tables in sync before migrations
                // change the schema.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 13 matches the 13 columns. Each Column gives the name, type, NOT NULL,
                // primary-key position (0 when outside the key) and default. recording_id at 1 and
                // begin_timestamp at 2 describe the composite key in that order.
                HashMap<String, TableInfo.Column> records = new HashMap<>(13);
                records.put("recording_id", new TableInfo.Column("recording_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("diffusion_id", new TableInfo.Column("diffusion_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("plurimedia_id", new TableInfo.Column("plurimedia_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("begin_timestamp", new TableInfo.Column("begin_timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("end_timestamp", new TableInfo.Column("end_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("begin_margin", new TableInfo.Column("begin_margin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("end_margin", new TableInfo.Column("end_margin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                records.put("expire_timestamp", new TableInfo.Column("expire_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Checking stops at the first table that fails, so the message names only that
                // table.
                RoomOpenHelper.ValidationResult result = validate(db, "record_entity", records);
                if (!result.isValid) return result;
                // Here the key is recording_id alone, so there is one local-data row per recording
                // id, however many begin times record_entity holds for it.
                HashMap<String, TableInfo.Column> localData = new HashMap<>(2);
                localData.put("recording_id", new TableInfo.Column("recording_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                localData.put("was_delete_proposed", new TableInfo.Column("was_delete_proposed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                result = validate(db, "record_local_data_entity", localData);
                if (!result.isValid) return result;
                HashMap<String, TableInfo.Column> settings = new HashMap<>(2);
                settings.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                settings.put("setting_value", new TableInfo.Column("setting_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                return validate(db, "record_setting_entity", settings);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build());
    }

    /** Compares the stored table with the expected columns (no foreign keys, no indices). */
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, HashMap<String, TableInfo.Column> columns) {
        // For example, a stored record_entity whose expire_timestamp were NOT NULL would make the
        // Column entries differ, so this returns invalid with both table descriptions in the
        // message.
        TableInfo expected = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        TableInfo found = TableInfo.read(db, table);
        if (!expected.equals(found)) {
            return new RoomOpenHelper.ValidationResult(false, table + ".\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        // No automatic migrations are declared, and the specs map is not read.
        return new ArrayList<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // None of the three DAOs needs a converter supplied to the builder.
        converters.put(ItemRepository.class, Collections.<Class<?>>emptyList());
        converters.put(RecordDao.class, Collections.<Class<?>>emptyList());
        converters.put(SettingDao.class, Collections.<Class<?>>emptyList());
        return converters;
    }
}
