/*
 * Implements a Room database at schema version 15 over eleven SQLite tables, supplying the table
 * DDL, schema checks, change tracking and five lazily built DAOs to the abstract SunDatabase. When
 * the file is opened, the RoomOpenHelper built in createOpenHelper creates the tables on a new
 * file, runs migrations on an older one, or drops and recreates everything on a destructive
 * fallback. onValidateSchema then checks each table against the expected columns and keys. onOpen
 * records the open handle and starts the invalidation tracker, whose table list must name the same
 * eleven tables as the DDL, clearAllTables and the validation code. Each DAO getter passes this
 * instance to its DAO and creates that DAO at most once under the instance lock.
 */
package com.dalrera.android.services.core.database;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends SunDatabase, whose abstract DAO getters are overridden below; the schema hooks that Room
 * calls while opening the file are the protected overrides.
 */
final public class SunDatabase_Impl extends SunDatabase{

    /**
     * Holds the InitAppDaoImpl built by getStatusDao; volatile so that the unlocked first read in
     * the getter sees an instance fully constructed on another thread.
     */
    private volatile InitAppDao sessionDao;
    /**
     * Holds the RealtimeTagDaoImpl built by getCustomDataDao, published the same way as
     * sessionDao.
     */
    private volatile SessionDao realtimeTagDao;
    /**
     * Holds the RequestDaoImpl built by getSessionDao, published the same way as sessionDao.
     */
    private volatile RequestDao dbPushConfigurationDao;
    /**
     * Holds the IdentityConfigurationDao built by getRealtimeTagDao, published the same way as
     * sessionDao.
     */
    private volatile ConfigurationDao requestConfigurationDao;
    /**
     * Holds the CustomDataDaoImpl built by getConfigurationDao, published the same way as
     * sessionDao.
     */
    private volatile CustomDataDao customDataDao;

    /**
     * Empties every user table but keeps the schema and room_master_table, so the stored identity
     * hash survives and the next open needs no migration. All eleven DELETEs share one
     * transaction: either all of them commit, or a failure rolls all of them back.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries,
        // because the deletes, checkpoint and VACUUM can block for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Uses the RoomDatabase transaction methods rather than _db's own, so the invalidation
            // tracker syncs its triggers first and can notify observers of these tables once the
            // outer transaction ends.
            super.beginTransaction();
            // No table declares a foreign key, so the order of these DELETEs cannot trip a
            // constraint; it only follows the table list.
            _db.execSQL("DELETE FROM `init_app_response`");
            _db.execSQL("DELETE FROM `init_app_status`");
            _db.execSQL("DELETE FROM `ConfigurationEntry`");
            _db.execSQL("DELETE FROM `identity`");
            _db.execSQL("DELETE FROM `GAdId`");
            _db.execSQL("DELETE FROM `Session`");
            _db.execSQL("DELETE FROM `RealtimeTag`");
            _db.execSQL("DELETE FROM `RequestConfiguration`");
            _db.execSQL("DELETE FROM `WsResult`");
            _db.execSQL("DELETE FROM `DbPushConfiguration`");
            _db.execSQL("DELETE FROM `CustomData`");
            // Without this mark, endTransaction rolls back every DELETE above.
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a DELETE threw; when this ends the outermost transaction, the tracker
            // refreshes and notifies observers of the cleared tables.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the deletions are copied into the main
            // database file; the returned cursor is closed at once because only the side effect is
            // needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller already held an
            // outer one; in that case endTransaction above only closed the nested level.
            if (!_db.inTransaction()) {
                // Rebuilds the file so that pages freed by the deletes are returned to the file
                // system instead of staying in the database.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Lists the tables whose writes Room tracks for observable queries. A table missing from this
     * list would change without refreshing any observer, and a name that differs from the DDL
     * would break the tracker's trigger setup.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no table is an FTS table backed by a shadow content table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // Empty because the schema declares no views, so no view has to be mapped to the tables it
        // reads.
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "init_app_response","init_app_status","ConfigurationEntry","identity","GAdId","Session","RealtimeTag","RequestConfiguration","WsResult","DbPushConfiguration","CustomData");
    }

    /**
     * Builds the SQLite open helper whose callback is a RoomOpenHelper around the schema delegate
     * below; Room calls this once while initialising the database, and the helper does the actual
     * opening later.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 15 is the schema version. A file with a lower user_version goes through migrations, and
        // a file with no version runs createAllTables followed by onCreate.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // A single INTEGER column as primary key makes id the rowid alias; every column
                // other than id may be null, matching the TableInfo built for this table in
                // onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_response` (`id` INTEGER NOT NULL, `server_timestamp` INTEGER, `device_timestamp` INTEGER, `nps` INTEGER, `redirectToStore` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_status` (`id` INTEGER NOT NULL, `app_action` INTEGER NOT NULL, `message` TEXT, `url` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Composite key: one row per (name, key) pair, so the same key may be stored under
                // several names.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigurationEntry` (`name` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`, `key`))");
                // Three-part key (category, type, userId): the same userId may appear once for
                // each category and type combination.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `identity` (`category` INTEGER NOT NULL, `type` INTEGER NOT NULL, `userId` TEXT NOT NULL, `isNetworkAuthenticated` INTEGER NOT NULL, `userProfile` TEXT, PRIMARY KEY(`category`, `type`, `userId`))");
                // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, even after the
                // highest one is removed.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GAdId` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `googleAdIdEnabled` INTEGER NOT NULL, `googleAdIdAuthorized` INTEGER NOT NULL, `googleAdId` TEXT)");
                // session_rt_tags_count has DEFAULT 0, so inserts that omit it store 0;
                // onValidateSchema expects that default as the text "0".
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT, `session_rt_tags_count` INTEGER NOT NULL DEFAULT 0)");
                // Every rt_tag_ column is nullable; rt_tag_duration_ms is the only one stored as
                // INTEGER, all others as TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RealtimeTag` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rt_tag_session_id` TEXT, `rt_tag_session_type` TEXT, `rt_tag_ts` TEXT, `rt_tag_type` TEXT, `rt_tag_key` TEXT, `rt_tag_value` TEXT, `rt_tag_identity` TEXT, `rt_tag_line` TEXT, `rt_tag_order` TEXT, `rt_tag_duration_ms` INTEGER, `rt_tag_kv` TEXT, `rt_tag_os` TEXT, `rt_tag_device` TEXT, `rt_tag_network` TEXT)");
                // Each timestamp defaults to 0 and device_id to an empty SQL literal; these
                // defaults must match the default strings given in onValidateSchema, character for
                // character.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RequestConfiguration` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `push_configuration_changed_ts` INTEGER NOT NULL DEFAULT 0, `push_configuration_uploaded_ts` INTEGER NOT NULL DEFAULT 0, `identities_changed_ts` INTEGER NOT NULL DEFAULT 0, `identities_uploaded_ts` INTEGER NOT NULL DEFAULT 0, `consents_changed_ts` INTEGER NOT NULL DEFAULT 0, `device_id` TEXT NOT NULL DEFAULT '')");
                // Key (service, success) allows at most one row per service for each distinct
                // success value, so storing a newer result for the same pair needs a replacing
                // write.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WsResult` (`service` INTEGER NOT NULL, `success` INTEGER NOT NULL, `errorType` INTEGER, `server_ts` TEXT, `local_ts` INTEGER NOT NULL, `error_code` INTEGER, `error_message` TEXT, PRIMARY KEY(`service`, `success`))");
                // One row per connector; upload_timestamp defaults to 0 when an insert leaves it
                // out.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbPushConfiguration` (`push_configuration_connector` TEXT NOT NULL, `push_configuration_token` TEXT, `push_configuration_system_enabled` INTEGER NOT NULL, `push_id` TEXT, `upload_timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`push_configuration_connector`))");
                // Unlike ConfigurationEntry, value here is NOT NULL, so every (type, key) row must
                // carry a value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomData` (`type` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`type`, `key`))");
                // Room's bookkeeping table; it is absent from the tracker list, dropAllTables and
                // clearAllTables, so it survives both of those operations.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that RoomOpenHelper compares on later opens;
                // INSERT OR REPLACE keeps a single row whenever the hash is written again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '398b6225db07ee52ac31e91617c40a0e')");
            }

            // Used for a destructive migration, when the file's version cannot be migrated to 15
            // and the builder allowed the fallback; every user table is dropped, then each
            // registered callback is told.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `init_app_response`");
                _db.execSQL("DROP TABLE IF EXISTS `init_app_status`");
                _db.execSQL("DROP TABLE IF EXISTS `ConfigurationEntry`");
                _db.execSQL("DROP TABLE IF EXISTS `identity`");
                _db.execSQL("DROP TABLE IF EXISTS `GAdId`");
                _db.execSQL("DROP TABLE IF EXISTS `Session`");
                _db.execSQL("DROP TABLE IF EXISTS `RealtimeTag`");
                _db.execSQL("DROP TABLE IF EXISTS `RequestConfiguration`");
                _db.execSQL("DROP TABLE IF EXISTS `WsResult`");
                _db.execSQL("DROP TABLE IF EXISTS `DbPushConfiguration`");
                _db.execSQL("DROP TABLE IF EXISTS `CustomData`");
                // mCallbacks holds the callbacks added to the builder and is null when none were
                // added, hence the check before looping.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a new file, so builder callbacks can seed data into
            // tables that already exist.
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
                // Stores the handle in the RoomDatabase field before anything else, so isOpen and
                // later queries see the database as open.
                mDatabase = _db;
                // Sets up the tracker's bookkeeping on this connection before the callbacks run,
                // so that writes the callbacks make are tracked.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Drops any triggers Room created to keep FTS tables in sync, so migration statements
            // run without them firing.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Left empty because no FTS table exists whose sync triggers would need to be
            // recreated after migrating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks the tables in DDL order, each time building the expected TableInfo and
            // comparing it with TableInfo.read on the live file. The first mismatch returns a
            // failed result that names the table and entity class and prints both descriptions;
            // RoomOpenHelper turns that result into an exception, so the later tables are not
            // checked.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsInitAppResponse = new HashMap<String, TableInfo.Column>(5);
                // Column arguments are name, declared type, not-null, position in the primary key
                // (0 if not part of it) and default SQL text; id is not null at key position 1,
                // matching PRIMARY KEY(`id`).
                _columnsInitAppResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Nullable with no default, matching an INTEGER column that has no NOT NULL clause
                // in the DDL.
                _columnsInitAppResponse.put("server_timestamp", new TableInfo.Column("server_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppResponse.put("device_timestamp", new TableInfo.Column("device_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppResponse.put("nps", new TableInfo.Column("nps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppResponse.put("redirectToStore", new TableInfo.Column("redirectToStore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are declared, so these sets are empty and must agree
                // with what TableInfo.read finds in the file.
                final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppResponse = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInitAppResponse = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInitAppResponse = new TableInfo("init_app_response", _columnsInitAppResponse, _foreignKeysInitAppResponse, _indicesInitAppResponse);
                final TableInfo _existingInitAppResponse = TableInfo.read(_db, "init_app_response");
                // A different type, nullability, key position or default in the file makes the two
                // TableInfo objects unequal, and validation stops here.
                if (!_infoInitAppResponse.equals(_existingInitAppResponse)) {
                    return new RoomOpenHelper.ValidationResult(false, "init_app_response(com.dalrera.android.services.core.internal.data.WsInitApp.Response).\n"
                            + " Expected:\n" + _infoInitAppResponse + "\n"
                            + " Found:\n" + _existingInitAppResponse);
                }
                final HashMap<String, TableInfo.Column> _columnsInitAppStatus = new HashMap<String, TableInfo.Column>(5);
                _columnsInitAppStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // app_action and count are NOT NULL without defaults, so every insert must give
                // both.
                _columnsInitAppStatus.put("app_action", new TableInfo.Column("app_action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppStatus.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppStatus.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsInitAppStatus.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppStatus = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInitAppStatus = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInitAppStatus = new TableInfo("init_app_status", _columnsInitAppStatus, _foreignKeysInitAppStatus, _indicesInitAppStatus);
                final TableInfo _existingInitAppStatus = TableInfo.read(_db, "init_app_status");
                if (!_infoInitAppStatus.equals(_existingInitAppStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "init_app_status(com.dalrera.android.services.core.internal.data.db.StatusEntity).\n"
                            + " Expected:\n" + _infoInitAppStatus + "\n"
                            + " Found:\n" + _existingInitAppStatus);
                }
                final HashMap<String, TableInfo.Column> _columnsConfigurationEntry = new HashMap<String, TableInfo.Column>(3);
                // name and key take key positions 1 and 2, the order written in PRIMARY
                // KEY(`name`, `key`).
                _columnsConfigurationEntry.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsConfigurationEntry.put("key", new TableInfo.Column("key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsConfigurationEntry.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurationEntry = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConfigurationEntry = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConfigurationEntry = new TableInfo("ConfigurationEntry", _columnsConfigurationEntry, _foreignKeysConfigurationEntry, _indicesConfigurationEntry);
                final TableInfo _existingConfigurationEntry = TableInfo.read(_db, "ConfigurationEntry");
                if (!_infoConfigurationEntry.equals(_existingConfigurationEntry)) {
                    return new RoomOpenHelper.ValidationResult(false, "ConfigurationEntry(com.dalrera.android.services.common.api.data.Configuration.ConfigurationEntry).\n"
                            + " Expected:\n" + _infoConfigurationEntry + "\n"
                            + " Found:\n" + _existingConfigurationEntry);
                }
                final HashMap<String, TableInfo.Column> _columnsIdentity = new HashMap<String, TableInfo.Column>(5);
                // category, type and userId hold key positions 1, 2 and 3, following the order of
                // the identity table's PRIMARY KEY clause.
                _columnsIdentity.put("category", new TableInfo.Column("category", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIdentity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIdentity.put("userId", new TableInfo.Column("userId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIdentity.put("isNetworkAuthenticated", new TableInfo.Column("isNetworkAuthenticated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsIdentity.put("userProfile", new TableInfo.Column("userProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIdentity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIdentity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIdentity = new TableInfo("identity", _columnsIdentity, _foreignKeysIdentity, _indicesIdentity);
                final TableInfo _existingIdentity = TableInfo.read(_db, "identity");
                if (!_infoIdentity.equals(_existingIdentity)) {
                    return new RoomOpenHelper.ValidationResult(false, "identity(com.dalrera.android.services.core.internal.data.db.IdentityEntity).\n"
                            + " Expected:\n" + _infoIdentity + "\n"
                            + " Found:\n" + _existingIdentity);
                }
                final HashMap<String, TableInfo.Column> _columnsGAdId = new HashMap<String, TableInfo.Column>(4);
                // SQLite reports an AUTOINCREMENT id as an INTEGER, not-null primary key at
                // position 1, so it is described like any other key column.
                _columnsGAdId.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGAdId.put("googleAdIdEnabled", new TableInfo.Column("googleAdIdEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGAdId.put("googleAdIdAuthorized", new TableInfo.Column("googleAdIdAuthorized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGAdId.put("googleAdId", new TableInfo.Column("googleAdId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGAdId = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGAdId = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGAdId = new TableInfo("GAdId", _columnsGAdId, _foreignKeysGAdId, _indicesGAdId);
                final TableInfo _existingGAdId = TableInfo.read(_db, "GAdId");
                if (!_infoGAdId.equals(_existingGAdId)) {
                    return new RoomOpenHelper.ValidationResult(false, "GAdId(com.dalrera.android.services.common.api.data.GAdId).\n"
                            + " Expected:\n" + _infoGAdId + "\n"
                            + " Found:\n" + _existingGAdId);
                }
                final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(9);
                _columnsSession.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_ts", new TableInfo.Column("session_ts", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_type", new TableInfo.Column("session_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_duration", new TableInfo.Column("session_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_application", new TableInfo.Column("session_application", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_os", new TableInfo.Column("session_os", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_device", new TableInfo.Column("session_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSession.put("session_network", new TableInfo.Column("session_network", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default is the SQL text "0", matching DEFAULT 0 in the Session DDL; the
                // column is also NOT NULL.
                _columnsSession.put("session_rt_tags_count", new TableInfo.Column("session_rt_tags_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
                final TableInfo _existingSession = TableInfo.read(_db, "Session");
                if (!_infoSession.equals(_existingSession)) {
                    return new RoomOpenHelper.ValidationResult(false, "Session(com.dalrera.android.services.core.internal.data.Session).\n"
                            + " Expected:\n" + _infoSession + "\n"
                            + " Found:\n" + _existingSession);
                }
                final HashMap<String, TableInfo.Column> _columnsRealtimeTag = new HashMap<String, TableInfo.Column>(15);
                // Only dbId is not null; all fourteen rt_tag_ columns below are nullable with no
                // default.
                _columnsRealtimeTag.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_session_id", new TableInfo.Column("rt_tag_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_session_type", new TableInfo.Column("rt_tag_session_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_ts", new TableInfo.Column("rt_tag_ts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_type", new TableInfo.Column("rt_tag_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_key", new TableInfo.Column("rt_tag_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_value", new TableInfo.Column("rt_tag_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_identity", new TableInfo.Column("rt_tag_identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_line", new TableInfo.Column("rt_tag_line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_order", new TableInfo.Column("rt_tag_order", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The one INTEGER column among the rt_tag_ fields; the rest are TEXT, even the
                // timestamp and order columns.
                _columnsRealtimeTag.put("rt_tag_duration_ms", new TableInfo.Column("rt_tag_duration_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_kv", new TableInfo.Column("rt_tag_kv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_os", new TableInfo.Column("rt_tag_os", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_device", new TableInfo.Column("rt_tag_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRealtimeTag.put("rt_tag_network", new TableInfo.Column("rt_tag_network", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRealtimeTag = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRealtimeTag = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRealtimeTag = new TableInfo("RealtimeTag", _columnsRealtimeTag, _foreignKeysRealtimeTag, _indicesRealtimeTag);
                final TableInfo _existingRealtimeTag = TableInfo.read(_db, "RealtimeTag");
                if (!_infoRealtimeTag.equals(_existingRealtimeTag)) {
                    return new RoomOpenHelper.ValidationResult(false, "RealtimeTag(com.dalrera.android.services.core.internal.data.RealtimeTag).\n"
                            + " Expected:\n" + _infoRealtimeTag + "\n"
                            + " Found:\n" + _existingRealtimeTag);
                }
                final HashMap<String, TableInfo.Column> _columnsRequestConfiguration = new HashMap<String, TableInfo.Column>(7);
                _columnsRequestConfiguration.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Each timestamp column is NOT NULL with default "0", mirroring DEFAULT 0 in the
                // DDL, so a row inserted without them is still valid.
                _columnsRequestConfiguration.put("push_configuration_changed_ts", new TableInfo.Column("push_configuration_changed_ts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsRequestConfiguration.put("push_configuration_uploaded_ts", new TableInfo.Column("push_configuration_uploaded_ts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsRequestConfiguration.put("identities_changed_ts", new TableInfo.Column("identities_changed_ts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsRequestConfiguration.put("identities_uploaded_ts", new TableInfo.Column("identities_uploaded_ts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsRequestConfiguration.put("consents_changed_ts", new TableInfo.Column("consents_changed_ts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                // The default is kept as SQL literal text, quotes included, exactly as written
                // after DEFAULT in the DDL.
                _columnsRequestConfiguration.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRequestConfiguration = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRequestConfiguration = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRequestConfiguration = new TableInfo("RequestConfiguration", _columnsRequestConfiguration, _foreignKeysRequestConfiguration, _indicesRequestConfiguration);
                final TableInfo _existingRequestConfiguration = TableInfo.read(_db, "RequestConfiguration");
                if (!_infoRequestConfiguration.equals(_existingRequestConfiguration)) {
                    return new RoomOpenHelper.ValidationResult(false, "RequestConfiguration(com.dalrera.android.services.core.internal.data.RequestConfiguration).\n"
                            + " Expected:\n" + _infoRequestConfiguration + "\n"
                            + " Found:\n" + _existingRequestConfiguration);
                }
                final HashMap<String, TableInfo.Column> _columnsWsResult = new HashMap<String, TableInfo.Column>(7);
                // service and success form the key at positions 1 and 2.
                _columnsWsResult.put("service", new TableInfo.Column("service", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWsResult.put("success", new TableInfo.Column("success", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWsResult.put("errorType", new TableInfo.Column("errorType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWsResult.put("server_ts", new TableInfo.Column("server_ts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // local_ts is NOT NULL with no default, unlike server_ts, which is nullable TEXT.
                _columnsWsResult.put("local_ts", new TableInfo.Column("local_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWsResult.put("error_code", new TableInfo.Column("error_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWsResult.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWsResult = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWsResult = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWsResult = new TableInfo("WsResult", _columnsWsResult, _foreignKeysWsResult, _indicesWsResult);
                final TableInfo _existingWsResult = TableInfo.read(_db, "WsResult");
                if (!_infoWsResult.equals(_existingWsResult)) {
                    return new RoomOpenHelper.ValidationResult(false, "WsResult(com.dalrera.android.services.core.internal.data.WsResult).\n"
                            + " Expected:\n" + _infoWsResult + "\n"
                            + " Found:\n" + _existingWsResult);
                }
                final HashMap<String, TableInfo.Column> _columnsDbPushConfiguration = new HashMap<String, TableInfo.Column>(5);
                // The connector is the sole key column, so this table holds one row per connector.
                _columnsDbPushConfiguration.put("push_configuration_connector", new TableInfo.Column("push_configuration_connector", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDbPushConfiguration.put("push_configuration_token", new TableInfo.Column("push_configuration_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDbPushConfiguration.put("push_configuration_system_enabled", new TableInfo.Column("push_configuration_system_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDbPushConfiguration.put("push_id", new TableInfo.Column("push_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Default "0" matches DEFAULT 0 for upload_timestamp in the DDL.
                _columnsDbPushConfiguration.put("upload_timestamp", new TableInfo.Column("upload_timestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDbPushConfiguration = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDbPushConfiguration = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbPushConfiguration = new TableInfo("DbPushConfiguration", _columnsDbPushConfiguration, _foreignKeysDbPushConfiguration, _indicesDbPushConfiguration);
                final TableInfo _existingDbPushConfiguration = TableInfo.read(_db, "DbPushConfiguration");
                if (!_infoDbPushConfiguration.equals(_existingDbPushConfiguration)) {
                    return new RoomOpenHelper.ValidationResult(false, "DbPushConfiguration(com.dalrera.android.services.core.internal.data.DbPushConfiguration).\n"
                            + " Expected:\n" + _infoDbPushConfiguration + "\n"
                            + " Found:\n" + _existingDbPushConfiguration);
                }
                final HashMap<String, TableInfo.Column> _columnsCustomData = new HashMap<String, TableInfo.Column>(3);
                _columnsCustomData.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCustomData.put("key", new TableInfo.Column("key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                // value is not null here, while the value column of ConfigurationEntry is
                // nullable.
                _columnsCustomData.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCustomData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCustomData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCustomData = new TableInfo("CustomData", _columnsCustomData, _foreignKeysCustomData, _indicesCustomData);
                final TableInfo _existingCustomData = TableInfo.read(_db, "CustomData");
                if (!_infoCustomData.equals(_existingCustomData)) {
                    return new RoomOpenHelper.ValidationResult(false, "CustomData(com.dalrera.android.services.core.internal.data.db.CustomDataEntity).\n"
                            + " Expected:\n" + _infoCustomData + "\n"
                            + " Found:\n" + _existingCustomData);
                }
                // All eleven tables matched, so opening continues.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "398b6225db07ee52ac31e91617c40a0e", "b3279e2ba791c901e52517d3ec506b32");
        // The name comes from the builder; a null name gives an in-memory database that exists
        // only while the helper stays open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory given to the builder creates the helper; the file is not opened until a
        // readable or writable database is first requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Returns the shared CustomDataDaoImpl kept in customDataDao. The unlocked check skips the
     * lock once the DAO exists, and the second check under the lock stops two threads that both
     * saw null from building two instances.
     */
    @Override
    public CustomDataDao getConfigurationDao() {
        if (customDataDao != null) {
            return customDataDao;
        } else {
            synchronized(this) {
                if(customDataDao == null) {
                    customDataDao = new CustomDataDaoImpl(this);
                }
                return customDataDao;
            }
        }
    }

    /**
     * Same double-checked creation for the InitAppDaoImpl kept in sessionDao; every call returns
     * the same instance.
     */
    @Override
    public InitAppDao getStatusDao() {
        if (sessionDao != null) {
            return sessionDao;
        } else {
            synchronized(this) {
                if(sessionDao == null) {
                    sessionDao = new InitAppDaoImpl(this);
                }
                return sessionDao;
            }
        }
    }

    /**
     * Same double-checked creation, here of a RealtimeTagDaoImpl, kept in realtimeTagDao and
     * returned as a SessionDao.
     */
    @Override
    public SessionDao getCustomDataDao() {
        if (realtimeTagDao != null) {
            return realtimeTagDao;
        } else {
            synchronized(this) {
                if(realtimeTagDao == null) {
                    realtimeTagDao = new RealtimeTagDaoImpl(this);
                }
                return realtimeTagDao;
            }
        }
    }

    /**
     * Returns a new list of seven migrations on each call; Room adds them to its migration
     * container while building the database, and each one's start and end versions come from its
     * own class.
     */
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        _autoMigrations.add(new Migration7To8());
        _autoMigrations.add(new SessionRtTagsCountMigration());
        _autoMigrations.add(new Migration10To11());
        _autoMigrations.add(new Migration11To12());
        _autoMigrations.add(new Migration12To13());
        _autoMigrations.add(new Migration13To14());
        _autoMigrations.add(new Migration14To15());
        return _autoMigrations;
    }

    /**
     * Empty, so the builder does not need any AutoMigrationSpec instance for the migrations above.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecs;
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports needing, so Room
     * can check them against the converters given to the builder. Each key is paired with the
     * class its getter builds: SessionDao with RealtimeTagDaoImpl and ConfigurationDao with
     * IdentityConfigurationDao.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(InitAppDao.class, InitAppDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(SessionDao.class, RealtimeTagDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ConfigurationDao.class, IdentityConfigurationDao.getRequiredConverters());
        _typeConvertersMap.put(RequestDao.class, RequestDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(CustomDataDao.class, CustomDataDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Same double-checked creation, here of a RequestDaoImpl, kept in dbPushConfigurationDao.
     */
    @Override
    public RequestDao getSessionDao() {
        if (dbPushConfigurationDao != null) {
            return dbPushConfigurationDao;
        } else {
            synchronized(this) {
                if(dbPushConfigurationDao == null) {
                    dbPushConfigurationDao = new RequestDaoImpl(this);
                }
                return dbPushConfigurationDao;
            }
        }
    }

    /**
     * Same double-checked creation, here of an IdentityConfigurationDao, kept in
     * requestConfigurationDao and returned as a ConfigurationDao.
     */
    @Override
    public ConfigurationDao getRealtimeTagDao() {
        if (requestConfigurationDao != null) {
            return requestConfigurationDao;
        } else {
            synchronized(this) {
                if(requestConfigurationDao == null) {
                    requestConfigurationDao = new IdentityConfigurationDao(this);
                }
                return requestConfigurationDao;
            }
        }
    }
}
