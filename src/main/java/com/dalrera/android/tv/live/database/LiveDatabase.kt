/*
 * Room database holding the channel, favorite-channel and cache-entry tables, with the converters
 * used to store their fields and the DAOs that read and write them. The companion passes a builder
 * lambda to SingletonHolder. buildDatabase opens the file "live_db" and registers the hand-written
 * migrations 1→2 and 3→7, while the annotation declares the 7→8 auto-migration. When Room finds no
 * migration path from the version on disk, it drops and recreates the database.
 */
package com.dalrera.android.tv.live.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.store2.ChannelDao
import app.store2.FavoriteChannelDao
import app.store2.LastUpdateDao
import com.dalrera.android.tv.live.database.converter.GsonObjectListConverter
import com.dalrera.android.tv.live.database.converter.IntBooleanConverter
import com.dalrera.android.tv.live.database.converter.LoggingGsonObjectListConverter
import com.dalrera.android.tv.live.database.converter.StringListJsonConverter
import util.SingletonHolder
import program.CacheEntry
import program.Channel2
import program.FavoriteChannelEntity

/**
 * Version 8 is the current schema. exportSchema has to stay true because Room generates the 7→8
 * auto-migration by comparing the exported schema files of both versions. Any later entity change
 * needs a new version number and a migration.
 */
@Database(
    entities = [
        Channel2::class,
        FavoriteChannelEntity::class,
        CacheEntry::class
    ],
    version = 8,
    autoMigrations = [
        AutoMigration(
            from = 7,
            to = 8
        )
    ],
    exportSchema = true
)
/**
 * Room uses these converters whenever an entity or DAO field has a type SQLite cannot store
 * directly, turning the value into a column value and back.
 */
@TypeConverters(
    IntBooleanConverter::class,
    StringListJsonConverter::class,
    LoggingGsonObjectListConverter::class,
    GsonObjectListConverter::class
)
abstract class LiveDatabase : RoomDatabase() {

    /**
     * The lambda receives the Context given to SingletonHolder and builds the database. Any reuse
     * of the built instance is left to SingletonHolder.
     */
    companion object : SingletonHolder<LiveDatabase, Context>({
        LiveDatabase.buildDatabase(it)
    }) {
        private val logger = org.slf4j.LoggerFactory.getLogger(LiveDatabase::class.java)

        // Rebuilds the channel table, because SQLite's ALTER TABLE cannot change an existing
        // table's column types or primary key. The steps run as create, copy, drop, rename.
        // Dropping before the INSERT would lose every row, and renaming before the drop would
        // clash with the existing name.
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Any exception from the statements in this block is caught and discarded.
                // Statements after the failing one are skipped, and migrate still returns normally
                // to Room.
                try {
                    db.execSQL(
                        "CREATE TABLE `channel_copy` (" +
                            "`service_id` TEXT NOT NULL, " +
                            "`id` TEXT NOT NULL, " +
                            "`epg_id` TEXT NOT NULL, " +
                            "`access` INTEGER NOT NULL, " +
                            "`can_cast` INTEGER NOT NULL, " +
                            "`uhd` INTEGER NOT NULL, " +
                            "`npvr` INTEGER NOT NULL, " +
                            "`npvr_id` TEXT, " +
                            "`start_over` INTEGER NOT NULL, " +
                            "`startover_id` TEXT, " +
                            "`session_controlled` INTEGER NOT NULL, " +
                            "`stream_available` INTEGER NOT NULL, " +
                            "`streams` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, " +
                            "`description` TEXT, " +
                            "`number` INTEGER NOT NULL, " +
                            "`categories` TEXT NOT NULL, " +
                            "`images` TEXT NOT NULL, " +
                            "`replay_catalog_id` TEXT, " +
                            "PRIMARY KEY(`service_id`))"
                    )
                    // Columns are named on both sides, so values are matched by name rather than
                    // by position. Every column listed must already exist in the old channel
                    // table, or the INSERT fails.
                    db.execSQL(
                        "INSERT INTO `channel_copy` (" +
                            "`service_id`," +
                            "`id`," +
                            "`epg_id`," +
                            "`access`," +
                            "`can_cast`," +
                            "`uhd`," +
                            "`npvr`," +
                            "`npvr_id`," +
                            "`start_over`," +
                            "`startover_id`," +
                            "`session_controlled`," +
                            "`stream_available`," +
                            "`streams`," +
                            "`title`," +
                            "`description`," +
                            "`number`," +
                            "`categories`," +
                            "`images`," +
                            "`replay_catalog_id`) " +
                            "SELECT " +
                            "`service_id`," +
                            "`id`," +
                            "`epg_id`," +
                            "`access`," +
                            "`can_cast`," +
                            "`uhd`," +
                            "`npvr`," +
                            "`npvr_id`," +
                            "`start_over`," +
                            "`startover_id`," +
                            "`session_controlled`," +
                            "`stream_available`," +
                            "`streams`," +
                            "`title`," +
                            "`description`," +
                            "`number`," +
                            "`categories`," +
                            "`images`," +
                            "`replay_catalog_id` " +
                            "FROM `channel`"
                    )
                    db.execSQL("DROP TABLE `channel`")
                    db.execSQL("ALTER TABLE `channel_copy` RENAME TO `channel`")
                } catch (e: Exception) {
                }
            }
        }

        // SQLite requires a default when ALTER TABLE adds a NOT NULL column, so existing rows get
        // timeshift = 0. The nullable timeshift_id is left NULL.
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL(
                        "ALTER TABLE `channel` ADD COLUMN `timeshift` INTEGER NOT NULL DEFAULT 0"
                    )
                    db.execSQL(
                        "ALTER TABLE `channel` ADD COLUMN `timeshift_id` TEXT"
                    )
                } catch (ex: Exception) {
                }
            }
        }

        // Adds is_adult with default 0, then rebuilds favorite_channel with channel_id as its
        // primary key. SELECT DISTINCT keeps one row per channel_id so the copy satisfies that
        // key. For example, old rows a, a, b are inserted as a and b, whereas a plain SELECT would
        // fail on the second a.
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Add is_adult column
                    db.execSQL(
                        "ALTER TABLE `channel` ADD COLUMN `is_adult` INTEGER NOT NULL DEFAULT 0"
                    )

                    // Create copy of favorite table
                    db.execSQL(
                        "CREATE TABLE `favorite_channel_copy` (" +
                            "`channel_id` TEXT NOT NULL, " +
                            "PRIMARY KEY(`channel_id`))"
                    )
                    // Insert data of old table inside
                    db.execSQL(
                        "INSERT INTO `favorite_channel_copy` (" +
                            "`channel_id`) " +
                            "SELECT DISTINCT `channel_id` FROM `favorite_channel`"
                    )

                    // Drop old table and rename
                    db.execSQL("DROP TABLE `favorite_channel`")
                    // The rename comes last so the table is back under the name the entity maps
                    // to. If an earlier statement threw, this line is never reached.
                    db.execSQL("ALTER TABLE `favorite_channel_copy` RENAME TO `favorite_channel`")
                } catch (e: Exception) {
                }
            }
        }

        // As in 3→4, DEFAULT 0 fills existing rows, so every channel starts with is_fast = 0.
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Add column for fast channel
                    db.execSQL(
                        "ALTER TABLE `channel` ADD COLUMN `is_fast` INTEGER NOT NULL DEFAULT 0"
                    )
                } catch (e: Exception) {
                }
            }
        }

        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // Both new columns are nullable, so existing rows get NULL and no default is
                    // needed.
                    db.execSQL("ALTER TABLE `channel` ADD COLUMN `region_code` TEXT")
                    db.execSQL("ALTER TABLE `channel` ADD COLUMN `third_party_application_id` TEXT")
                } catch (e: Exception) {
                }
            }
        }

        // Room chains the registered migrations from the version on disk up to 8. Starting at 3 or
        // later, the steps 3→4 through 6→7 plus the 7→8 auto-migration reach 8. Starting at 1 or
        // 2, there is no complete path, so fallbackToDestructiveMigration drops and recreates the
        // database with empty tables.
        private fun buildDatabase(context: Context): LiveDatabase {
            return Room
                .databaseBuilder(
                    context,
                    LiveDatabase::class.java,
                    "live_db"
                )
                .addCallback(CreateCallback())
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .fallbackToDestructiveMigration()
                .build()
        }

        // Room calls onCreate only when it creates the database file fresh, which includes after a
        // destructive fallback. This override adds nothing beyond the base call.
        class CreateCallback internal constructor() : Callback() {

            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }

    }

    /**
     * Room generates the implementations of these DAO accessors when it processes the annotated
     * class, and each one works on this database instance.
     */
    abstract fun channelDao(): ChannelDao

    abstract fun favoriteChannelDao(): FavoriteChannelDao

    abstract fun lastUpdateDao(): LastUpdateDao
}
