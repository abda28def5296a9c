/*
 * Room database implementation backing two tables, `reminder` and `reminder_setting_entity`. Each
 * DAO getter lazily builds one shared implementation bound to this database. createOpenHelper
 * supplies the delegate that creates, drops and validates the schema at version 2 and wires open
 * and create events to registered callbacks. Both tables are registered with the invalidation
 * tracker, so writes through the DAOs notify observers. clearAllTables empties both tables in one
 * transaction, then checkpoints the write-ahead log and vacuums.
 */
package com.dalrera.android.tv.reminder.database;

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

import reminder.dao.ReminderDao;
import reminder.dao.ReminderDaoImpl;
import reminder.dao.ReminderSettingDao;
import reminder.dao.ReminderSettingDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReminderDatabase_Impl extends ReminderDatabase {
    /**
     * Cached DAO instances, created on first request. They are volatile so the unsynchronized
     * fast-path read in the getters sees a fully constructed object.
     */
    private volatile ReminderDao reminderDao;
    private volatile ReminderSettingDao reminderSettingDao;

    /**
     * Double-checked locking: a set field is returned without locking; otherwise the null check
     * repeats under the lock, so concurrent first callers all receive the same ReminderDaoImpl.
     */
    @Override
    public ReminderDao getReminderDao() {
        ReminderDao reminderDao;
        if (this.reminderDao != null) {
            return this.reminderDao;
        }
        synchronized (this) {
            if (this.reminderDao == null) {
                this.reminderDao = new ReminderDaoImpl(this);
            }
            reminderDao = this.reminderDao;
        }
        return reminderDao;
    }

    /**
     * Same double-checked locking as getReminderDao, but it caches and returns a
     * ReminderSettingDaoImpl.
     */
    @Override
    public ReminderSettingDao getReminderQueryDao() {
        ReminderSettingDao reminderSettingDao;
        if (this.reminderSettingDao != null) {
            return this.reminderSettingDao;
        }
        synchronized (this) {
            if (this.reminderSettingDao == null) {
                this.reminderSettingDao = new ReminderSettingDaoImpl(this);
            }
            reminderSettingDao = this.reminderSettingDao;
        }
        return reminderSettingDao;
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread, because the deletes and the VACUUM below
        // block on disk I/O.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or, if a
            // statement throws, neither is, since setTransactionSuccessful is then skipped.
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `reminder`");
            writableDatabase.execSQL("DELETE FROM `reminder_setting_entity`");
            setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is always closed; it commits only
            // if setTransactionSuccessful was reached.
            endTransaction();
            // The full checkpoint moves write-ahead log pages into the main file. VACUUM then runs
            // only outside a transaction, because SQLite refuses VACUUM inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no view-to-table mappings; only the two
        // named tables are watched for changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "reminder", "reminder_setting_entity");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The Delegate's 2 is the schema version. The two hash strings are the identity hash and
        // the legacy hash that RoomOpenHelper compares with the stored value on open.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // diffusion_id is the primary key, so a second reminder with the same diffusion_id
                // conflicts instead of adding a row.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`diffusion_id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `service_id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `date_ms` INTEGER NOT NULL, `expiration_date_ms` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, `uri` TEXT NOT NULL, PRIMARY KEY(`diffusion_id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `reminder_setting_entity` (`setting_key` TEXT NOT NULL, `setting_value` TEXT NOT NULL, PRIMARY KEY(`setting_key`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in Room's master table, so a later open can detect that
                // the on-disk schema differs from this build.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f2de13495a4d5566ca5f02de51633f18')");
            }

            // Runs on destructive migration: both user tables are dropped before each registered
            // callback's onDestructiveMigration is notified.
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `reminder`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `reminder_setting_entity`");
                List list = ReminderDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List list = ReminderDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The opened database is stored and the invalidation tracker initialized before
                // user callbacks run, so callbacks that query see a ready database.
                ReminderDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                ReminderDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = ReminderDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes any full-text-search sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            // Builds the expected column set for each table and compares it with what
            // TableInfo.read finds on disk. Each Column takes the type, not-null true, the
            // primary-key position (1 for the key, 0 otherwise) and no default value. The first
            // mismatch returns failure with both descriptions, and the second table is then not
            // checked.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap hashMap = new HashMap(9);
                hashMap.put("diffusion_id", new TableInfo.Column("diffusion_id", "TEXT", true, 1, null, 1));
                hashMap.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, 1));
                hashMap.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 0, null, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                hashMap.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                hashMap.put("date_ms", new TableInfo.Column("date_ms", "INTEGER", true, 0, null, 1));
                hashMap.put("expiration_date_ms", new TableInfo.Column("expiration_date_ms", "INTEGER", true, 0, null, 1));
                hashMap.put("request_code", new TableInfo.Column("request_code", "INTEGER", true, 0, null, 1));
                hashMap.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("reminder", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "reminder");
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "reminder(com.dalrera.android.tv.reminder.database.entity.ReminderEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // The settings table is a key-value store keyed by setting_key, and both columns
                // are required.
                HashMap hashMap2 = new HashMap(2);
                hashMap2.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 1, null, 1));
                hashMap2.put("setting_value", new TableInfo.Column("setting_value", "TEXT", true, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("reminder_setting_entity", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "reminder_setting_entity");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "reminder_setting_entity(com.dalrera.android.tv.reminder.database.entity.ReminderSettingEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // Both tables match, so the open proceeds.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f2de13495a4d5566ca5f02de51633f18", "6335e60d229d0ac3f29a7237d57e5e4a")).build());
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations are declared, so version changes rely on the migrations in the
        // configuration.
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation needs, so Room can
        // check at build time that they were supplied.
        HashMap hashMap = new HashMap();
        hashMap.put(ReminderDao.class, ReminderDaoImpl.getRequiredConverters());
        hashMap.put(ReminderSettingDao.class, ReminderSettingDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
