package com.dalrera.android.services.core.database

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteColumn
import androidx.room.DeleteTable
import androidx.room.RenameTable
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.dalrera.android.services.common.api.data.Configuration
import com.dalrera.android.services.common.api.data.GAdId
import com.dalrera.android.services.core.internal.data.DbPushConfiguration
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.WsInitApp
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.db.CustomDataEntity
import com.dalrera.android.services.core.internal.data.db.IdentityEntity
import com.dalrera.android.services.core.internal.data.db.StatusEntity
import org.slf4j.LoggerFactory

/**
 * The application's database storing the preferences of the app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Database(
    entities = [
        WsInitApp.Response::class,
        StatusEntity::class,
        Configuration.ConfigurationEntry::class,
        IdentityEntity::class,
        GAdId::class,
        Session::class,
        RealtimeTag::class,
        RequestConfiguration::class,
        WsResult::class,
        DbPushConfiguration::class,
        CustomDataEntity::class
    ], version = 15, exportSchema = true, autoMigrations = [
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 8, to = 9),
        AutoMigration(from = 10, to = 11, spec = SunDatabase.Companion.Migration10To11Spec::class),
        AutoMigration(from = 11, to = 12),
        AutoMigration(from = 12, to = 13, spec = SunDatabase.Companion.Migration12To13Spec::class),
        AutoMigration(from = 13, to = 14, spec = SunDatabase.Companion.Migration13To14Spec::class),
        AutoMigration(from = 14, to = 15)
    ]
)
@TypeConverters(Converters::class)
abstract class SunDatabase : RoomDatabase() {

    companion object {
        private val log = LoggerFactory.getLogger(SunDatabase::class.java)

        /**
         * Alter the table Tag to set all tags as invalid.
         */
        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // There is no WHERE clause, so every stored tag loses its tag_info and becomes
                // invalid.
                db.execSQL("UPDATE Tag SET tag_info=NULL")
            }
        }

        /**
         * Alter the table DbPushConfiguration
         */
        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Rows that exist before version 7 get 1, so they read back with system
                // notifications enabled, unlike the false default used when the class is built in
                // code.
                db.execSQL("ALTER TABLE DbPushConfiguration ADD COLUMN push_configuration_system_enabled INTEGER NOT NULL DEFAULT 1")
            }
        }

        /**
         * Create CustomData table
         */
        val migration9To10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps this step from failing when the table is already present.
                // The composite key allows one value per key within each type.
                db.execSQL("CREATE TABLE IF NOT EXISTS CustomData (`type` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`type`, `key`))")
            }
        }

        /**
         * Create the [SunDatabase] in production mode or memory mode.
         *
         * @param context       context
         * @param factory       use the same supportSQLiteOpenHelperFactory instance in all your RoomDatabase instances within
         *                      a single application
         * @param inMemory      is the database in memory
         */
        @JvmStatic
        fun build(
            context: Context,
            factory: SupportSQLiteOpenHelper.Factory?,
            inMemory: Boolean
        ): SunDatabase {
            val builder = if (inMemory) {
                // An in-memory database always starts empty at the current schema, so it needs no
                // migrations, and the factory argument is not used.
                Room.inMemoryDatabaseBuilder(
                    context.applicationContext,
                    SunDatabase::class.java
                )
            } else {
                // Hand-written migrations cover 5 to 6, 6 to 7 and 9 to 10, and auto-migrations
                // cover 7 to 9 and 10 to 15, so any on-disk version from 5 upward reaches 15. A
                // version below 5, or a downgrade, has no path, so Room drops and recreates every
                // table and stored data is lost.
                Room.databaseBuilder(context, SunDatabase::class.java, "sun-sr.db").addMigrations(
                    migration5To6
                ).addMigrations(
                    migration6To7
                ).addMigrations(
                    migration9To10
                ).fallbackToDestructiveMigration().apply {
                    // The open helper factory only applies to the on-disk database
                    factory?.let {
                        openHelperFactory(it)
                    }
                }
            }

            return builder.allowMainThreadQueries().build()
        }

        /**
         * The column deletions name the table InitApp, its name after the rename.
         */
        @RenameTable(fromTableName = "Status", toTableName = "InitApp")
        @DeleteColumn(tableName = "InitApp", columnName = "status_version_code")
        @DeleteColumn(tableName = "InitApp", columnName = "status_code")
        @DeleteColumn(tableName = "InitApp", columnName = "status_message")
        class Migration10To11Spec : AutoMigrationSpec {

            companion object {
                private val log = LoggerFactory.getLogger(Migration10To11Spec::class.java)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }
        }

        /**
         * Drops the InitApp table along with all of its rows; none of its data is carried into
         * version 13.
         */
        @DeleteTable.Entries(DeleteTable(tableName = "InitApp"))
        class Migration12To13Spec : AutoMigrationSpec {
            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }
        }

        @DeleteTable.Entries(DeleteTable(tableName = "InitApp"))
        class Migration13To14Spec : AutoMigrationSpec {
            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }
        }
    }

    abstract fun getStatusDao(): InitAppDao

    abstract fun getConfigurationDao(): CustomDataDao

    abstract fun getRealtimeTagDao(): ConfigurationDao

    abstract fun getSessionDao(): RequestDao

    abstract fun getCustomDataDao(): SessionDao

}
