/*
 * Room database implementation for a single table, licence_key_set, which holds one row per url
 * with an offline license key set id and two millisecond durations. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, validates and opens this schema at version 2.
 * licenseKeySetDao lazily builds one LicenceKeyDaoImpl bound to this database. The create, drop,
 * validate and clear steps and the invalidation tracker each name licence_key_set by hand, so a
 * schema change has to update all of them together.
 */
package com.welvelia.android.exoplayer.v2.offline.licenseCache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import licence.store.LicenceKeyDao;
import licence.store.LicenceKeyDaoImpl;

public final class LicenseKeySetDatabase_Impl extends LicenseKeySetDatabase {
    /**
     * Volatile so that the unlocked first check in licenseKeySetDao sees a fully constructed DAO
     * that another thread published.
     */
    private volatile LicenceKeyDao licenseKeySetDao;

    @Override // com.welvelia.android.exoplayer.v2.offline.licenseCache.LicenseKeySetDatabase
    public LicenceKeyDao licenseKeySetDao() {
        LicenceKeyDao licenceKeyDao;
        if (this.licenseKeySetDao != null) {
            return this.licenseKeySetDao;
        }
        synchronized (this) {
            if (this.licenseKeySetDao == null) {
                this.licenseKeySetDao = new LicenceKeyDaoImpl(this);
            }
            licenceKeyDao = this.licenseKeySetDao;
        }
        return licenceKeyDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room rejects this call on the main thread, because the delete, checkpoint and VACUUM
        // below all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and the endTransaction in
            // finally rolls the delete back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `licence_key_set`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file before VACUUM rebuilds
            // it. VACUUM is skipped while a transaction is still open, for example when this call
            // is nested in an outer transaction, because SQLite refuses VACUUM inside a
            // transaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker watches licence_key_set
        // alone.
        Map<String, String> shadowTablesMap = new HashMap<>(0);
        Map<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "licence_key_set");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 2 is the schema version. The two strings after the delegate are the identity hash
        // that is checked against room_master_table and a legacy hash.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // url is the primary key, so the table holds at most one key set per url, and
                // every column is NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `licence_key_set` (`url` TEXT NOT NULL, `offlineLicenseKeySetId` BLOB NOT NULL, `licenceValidityMs` INTEGER NOT NULL, `licenseDurationMs` INTEGER NOT NULL, PRIMARY KEY(`url`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash that RoomOpenHelper compares on later opens; it
                // must match the hash passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd233352c96595394b8212f550c48a22c')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `licence_key_set`");
                if (LicenseKeySetDatabase_Impl.this.mCallbacks != null) {
                    int _size = LicenseKeySetDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) LicenseKeySetDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                if (LicenseKeySetDatabase_Impl.this.mCallbacks != null) {
                    int _size = LicenseKeySetDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) LicenseKeySetDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set and the invalidation tracker is initialised before any user
                // callback runs, so a callback that queries finds a ready database.
                LicenseKeySetDatabase_Impl.this.mDatabase = db;
                LicenseKeySetDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (LicenseKeySetDatabase_Impl.this.mCallbacks != null) {
                    int _size = LicenseKeySetDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) LicenseKeySetDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before a migration alters tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected columns. In each Column the boolean marks NOT NULL, the next number is
                // the primary-key position (1 only for url, 0 for the rest), and null means no
                // default value.
                Map<String, TableInfo.Column> _columnsLicenceKeySet = new HashMap<>(4);
                _columnsLicenceKeySet.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
                _columnsLicenceKeySet.put("offlineLicenseKeySetId", new TableInfo.Column("offlineLicenseKeySetId", "BLOB", true, 0, null, 1));
                _columnsLicenceKeySet.put("licenceValidityMs", new TableInfo.Column("licenceValidityMs", "INTEGER", true, 0, null, 1));
                _columnsLicenceKeySet.put("licenseDurationMs", new TableInfo.Column("licenseDurationMs", "INTEGER", true, 0, null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysLicenceKeySet = new HashSet<>(0);
                Set<TableInfo.Index> _indicesLicenceKeySet = new HashSet<>(0);
                TableInfo _infoLicenceKeySet = new TableInfo("licence_key_set", _columnsLicenceKeySet, _foreignKeysLicenceKeySet, _indicesLicenceKeySet);
                // Compares the live table with the expected description; any difference in a
                // column's type, nullability or key position gives a false result whose message
                // shows both schemas.
                TableInfo _existingLicenceKeySet = TableInfo.read(db, "licence_key_set");
                if (!_infoLicenceKeySet.equals(_existingLicenceKeySet)) {
                    return new RoomOpenHelper.ValidationResult(false, "licence_key_set(com.welvelia.android.exoplayer.v2.offline.licenseCache.LicenseKeySetEntity).\n Expected:\n" + _infoLicenceKeySet + "\n Found:\n" + _existingLicenceKeySet);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d233352c96595394b8212f550c48a22c", "668d29aa8cd04154f60eb04edfb8736c");
        // The open helper receives the context and file name from config plus the callback above,
        // and the factory in config chooses the SQLite implementation.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder2 = _sqliteConfigBuilder.callback(_openCallback);
        return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder2.build());
    }

    @Override // androidx.room.RoomDatabase
    public List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(LicenceKeyDao.class, LicenceKeyDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
