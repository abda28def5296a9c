/*
 * Room database holding account, line, profile, update and token data, shared through the
 * companion's holder. Upgrades run through hand-written migrations from version 3 to 14, then
 * Room-generated auto-migrations to 16. An installed version with no path is wiped and recreated.
 * Each hand-written step catches its own errors, so a failing statement does not stop the chain,
 * and callers reach the tables only through the abstract DAO getters that Room implements.
 */
package com.dalrera.android.tv.authent.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.accounts.db.ActiveAccountDao
import app.accounts.db.LastUpdateDao
import app.accounts.db.LandlineDao
import app.accounts.db.LineDao
import app.accounts.db.SettingsDao
import app.accounts.db.UpdateHistoryDao
import app.accounts.db.UserProfileDao
import app.store.entity.ActiveAccountEntity
import app.store.entity.LastUpdateEntity
import app.store.entity.VinciLineEntity
import com.dalrera.android.tv.authent.database.entity.TokenEntity
import app.store.entity.UpdateHistoryEntity
import app.store.entity.VinciUpsLandlineEntity
import app.store.entity.VinciUserProfilesEntity
import com.dalrera.android.tv.authent.database.converter.BooleanIntConverter
import com.dalrera.android.tv.authent.database.converter.StringListConverter
import util.SingletonHolder
import org.slf4j.LoggerFactory

/**
 * Auto-migrations need the exported schema files of both versions, which is why exportSchema is on
 * for the 14 to 15 and 15 to 16 steps.
 */
@Database(
    entities = [
        ActiveAccountEntity::class,
        UpdateHistoryEntity::class,
        TokenEntity::class,
        LastUpdateEntity::class,
        VinciUserProfilesEntity::class,
        VinciLineEntity::class,
        VinciUpsLandlineEntity::class
    ],
    version = 16,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(14, 15),
        AutoMigration(15, 16)
    ]
)
/**
 * Converters registered at database level apply to every entity and DAO in this database.
 */
@TypeConverters(BooleanIntConverter::class, StringListConverter::class)
internal abstract class AuthenticationDatabase : RoomDatabase() {

    companion object {

        /**
         * The one database, built on the first call.
         */
        private val holder = SingletonHolder<AuthenticationDatabase, Context> { createDatabase(it) }

        fun getInstance(context: Context): AuthenticationDatabase = holder.getInstance(context)

        /**
         * Logger
         */
        private val log = LoggerFactory.getLogger(AuthenticationDatabase::class.java)

        /**
         * Create database
         */
        private fun createDatabase(context: Context): AuthenticationDatabase {
            // Room chains migrations by their start and end versions, not by list order. Example:
            // a device on version 10 runs 10 to 11, 11 to 12, 12 to 13 and 13 to 14, then the
            // auto-migrations 14 to 15 and 15 to 16. A version with no path, such as 2, falls to
            // fallbackToDestructiveMigration, which drops all tables and their rows.
            return Room.databaseBuilder(
                context,
                AuthenticationDatabase::class.java,
                "dalrera_authent_db"
            )
                .addCallback(CreateCallback())
                .addMigrations(migration3To4, migration4To5, migration5To6, migration6To7, migration7To8, migration8To9, migration9To10, migration10To11, migration11To12, migration12To13, migration13To14)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * on create database callback
         */
        private class CreateCallback : Callback() {
            /**
             * Adds nothing beyond the base callback; first-time creation is left entirely to Room.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }

        /**
         * migration from version 3 to 4
         */
        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // If the column already exists, the ALTER fails and the error is swallowed,
                // leaving the schema as it was. Room still validates the final schema against the
                // entities after upgrading, so a real mismatch surfaces there.
                try {
                    db.execSQL("ALTER TABLE `account_line` ADD COLUMN `nexttv_id` TEXT")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 4 to 5
         */
        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite's ALTER TABLE cannot redefine columns or keys, so the table is rebuilt:
                // create the copy, copy the rows, drop the old table, rename. The copy must come
                // before the drop or the rows are lost, and only the three listed columns carry
                // over.
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    db.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    db.execSQL("DROP TABLE `token`")
                    db.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 5 to 6
         */
        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Both tables use IF NOT EXISTS, so an existing table is left untouched; both
                    // are dropped again in 12 to 13.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `next_tv_user` (`nexttv_id` TEXT NOT NULL, `operator` TEXT NOT NULL, PRIMARY KEY(`nexttv_id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `nexttv_token` (`nexttv_id` TEXT NOT NULL, `token` TEXT NOT NULL, `expiration_date_stamp` INTEGER NOT NULL, PRIMARY KEY(`nexttv_id`))")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 6 to 7
         */
        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // This table lives only until version 10, where it is dropped.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `back_end_token` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 7 to 8
         */
        private val migration7To8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Same four-step rebuild of token as in 4 to 5; an exception at any step skips
                    // the rest, so a failed copy leaves the original token table in place.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    db.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    db.execSQL("DROP TABLE `token`")
                    db.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 8 to 9
         */
        private val migration8To9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Created here and dropped again in 9 to 10, so no upgrade path to 16 keeps
                    // it.
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `network_account_history` " +
                            "(`siebel_id` TEXT NOT NULL, `first_activation_date` INTEGER NOT NULL, " +
                            "`last_activation_date` INTEGER NOT NULL, PRIMARY KEY(`siebel_id`))"
                    )
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 9 to 10
         */
        private val migration9To10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // IF EXISTS keeps each drop from failing when its table is absent, so the
                    // second drop still runs.
                    db.execSQL("DROP TABLE IF EXISTS `network_account_history`")
                    db.execSQL("DROP TABLE IF EXISTS `back_end_token`")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * migration from version 10 to 11
         */
        private val migration10To11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Third identical rebuild; the copy keeps login as primary key, so duplicate
                    // logins in the old table make the insert fail, and the old table stays.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    db.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    db.execSQL("DROP TABLE `token`")
                    db.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (e: Exception) {
                    // ignoring exception
                }
            }
        }

        /**
         * Add `max_allowed_tv_apps` column to `account_line`
         */
        private val migration11To12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                runCatching {
                    // runCatching plays the role of the try blocks above. Existing rows get NULL
                    // in the new column.
                    db.execSQL("ALTER TABLE 'account_line' ADD COLUMN 'max_allowed_tv_apps' INTEGER DEFAULT NULL")
                }.exceptionOrNull()
            }
        }

        /**
         * Removal of next_tv_user & nexttv_token
         */
        private val migration12To13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                runCatching {
                    // Both drops share one block without IF EXISTS, so if the first table is
                    // missing, the second drop is skipped.
                    db.execSQL("DROP TABLE `next_tv_user`")
                    db.execSQL("DROP TABLE `nexttv_token`")
                }.exceptionOrNull()
            }
        }
        /**
         * Add `zip_code` column to `account_line`
         */
        private val migration13To14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                runCatching {
                    // Adds a nullable column; after this step the chain hands over to the
                    // auto-migrations starting at 14.
                    db.execSQL("ALTER TABLE 'account_line' ADD COLUMN 'zip_code' TEXT DEFAULT NULL")
                }.exceptionOrNull()
            }
        }
    }

    /**
     * Room generates each getter's implementation; the return type, not the method name, decides
     * which DAO a caller gets, e.g. getTokenDao returns LastUpdateDao.
     */
    internal abstract fun getAccountDao(): SettingsDao

    internal abstract fun getAccountLineDao(): ActiveAccountDao

    internal abstract fun getUpdateHistoryDao(): UpdateHistoryDao

    internal abstract fun getTokenDao(): LastUpdateDao

    internal abstract fun getNexttvTokenDao(): LineDao

    internal abstract fun getBackEndTokenDao(): LandlineDao

    internal abstract fun getNetworkAccountDao(): UserProfileDao
}
