/*
 * Builds the account database through Room at schema version 16. createOpenHelper gives
 * RoomOpenHelper a delegate that creates every statement in TABLES and stores IDENTITY_HASH on
 * first open, drops the tables named in NAMES on a destructive migration, and starts the
 * invalidation tracker when a connection opens. Every table created from TABLES must also appear
 * in NAMES, because dropping, clearing and change tracking read only NAMES. Each getter returns a
 * DAO that is built on first use and bound to this database.
 */
package com.dalrera.android.tv.authent.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.accounts.db.ActiveAccountDao
import app.accounts.db.ActiveAccountRoomDao
import app.accounts.db.LandlineDao
import app.accounts.db.LandlineDaoImpl
import app.accounts.db.LastUpdateDao
import app.accounts.db.LastUpdateRoomDao
import app.accounts.db.LineDao
import app.accounts.db.LineDaoImpl
import app.accounts.db.SettingsDao
import app.accounts.db.TokenRoomDao
import app.accounts.db.UpdateHistoryDao
import app.accounts.db.UpdateHistoryRoomDao
import app.accounts.db.UserProfileDao
import app.accounts.db.UserProfileDaoImpl

/**
 * The Room implementation of [AuthenticationDatabase] at schema version 16: accounts, tokens,
 * update times, user profiles, lines and landline numbers. Each DAO is built on first use.
 */
internal class AuthenticationDatabase_Impl : AuthenticationDatabase() {

    /**
     * The default lazy mode is synchronized, so each DAO is built once even when several threads
     * ask for it first.
     */
    private val tokenDao by lazy { TokenRoomDao(this) }
    private val activeAccountDao by lazy { ActiveAccountRoomDao(this) }
    private val updateHistoryDao by lazy { UpdateHistoryRoomDao(this) }
    private val lastUpdateDao by lazy { LastUpdateRoomDao(this) }
    private val lineDao by lazy { LineDaoImpl(this) }
    private val landlineDao by lazy { LandlineDaoImpl(this) }
    private val userProfileDao by lazy { UserProfileDaoImpl(this) }

    /**
     * Each getter returns its DAO under the interface type the base class declares, so callers see
     * only that interface.
     */
    override fun getAccountDao(): SettingsDao = tokenDao
    override fun getAccountLineDao(): ActiveAccountDao = activeAccountDao
    override fun getUpdateHistoryDao(): UpdateHistoryDao = updateHistoryDao
    override fun getTokenDao(): LastUpdateDao = lastUpdateDao
    override fun getNexttvTokenDao(): LineDao = lineDao
    override fun getBackEndTokenDao(): LandlineDao = landlineDao
    override fun getNetworkAccountDao(): UserProfileDao = userProfileDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Room compares 16 with the version stored in the file to decide whether migration or
        // destructive recreation runs before onOpen.
        val delegate = object : RoomOpenHelper.Delegate(16) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                TABLES.forEach { db.execSQL(it) }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed id keeps a single hash row for RoomOpenHelper to
                // compare on later opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                NAMES.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                // The safe call skips the loop when mCallbacks is null, meaning no callbacks were
                // registered.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The connection is stored and the tracker is started before the callbacks run, so
                // their writes reach observers.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }
        val callback = RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build()
        )
    }

    /**
     * The spread passes the seven NAMES entries as the observed tables; a table missing from NAMES
     * would never notify observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), *NAMES)

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            // DELETE leaves SQLite's AUTOINCREMENT counters as they were, so if vinci_line last
            // used id 12, the first row inserted after clearing gets id 13.
            NAMES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // A full checkpoint writes the write-ahead log back into the main file before the
            // space is reclaimed.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM fails inside a transaction, so it is skipped when the caller still holds one
            // open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    private companion object {
        const val IDENTITY_HASH = "5f0a9c3d21b84e7aa6c1d0e2f3b4a516"

        /**
         * Lists the same order and tables as TABLES; dropping, clearing and tracking depend on
         * this list alone.
         */
        val NAMES = arrayOf(
            "active_account", "update_history", "token", "last_update",
            "vinci_user_profiles", "vinci_line", "vinci_ups_landline"
        )

        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `active_account` (`login` TEXT NOT NULL, `account_type` TEXT NOT NULL, PRIMARY KEY(`login`))",
            "CREATE TABLE IF NOT EXISTS `update_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `login` TEXT NOT NULL, `feature` TEXT NOT NULL, `version` TEXT, `status` TEXT NOT NULL, `update_ms` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `token` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))",
            "CREATE TABLE IF NOT EXISTS `last_update` (`login` TEXT NOT NULL, `feature` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`, `feature`))",
            "CREATE TABLE IF NOT EXISTS `vinci_user_profiles` (`login` TEXT NOT NULL, `asc_id` TEXT, `logins` TEXT NOT NULL, `suggested_logins` TEXT NOT NULL, PRIMARY KEY(`login`))",
            "CREATE TABLE IF NOT EXISTS `vinci_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `login` TEXT NOT NULL, `type` TEXT, `operator` TEXT, `status` TEXT, `tv` INTEGER, `pseudo` TEXT, `siebel_id` TEXT, `activation_date` INTEGER, `original_siebel_id` TEXT, `procable_id` TEXT, `infrastructure` TEXT, `offer_type` TEXT, `login_radius` TEXT, `idur` TEXT, `zip_code` TEXT, `max_allowed_tv_apps` INTEGER, `max_allowed_main_tv_apps` INTEGER, `npvr` INTEGER NOT NULL, `msisdn` TEXT, `ott_id` TEXT, `omt_id` TEXT, `nexttv_id` TEXT)",
            "CREATE TABLE IF NOT EXISTS `vinci_ups_landline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `siebel_id` TEXT NOT NULL, `login` TEXT NOT NULL, `ndi` TEXT NOT NULL)"
        )
    }
}
