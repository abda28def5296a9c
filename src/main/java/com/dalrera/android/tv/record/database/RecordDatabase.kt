/*
 * Room database for recordings: three entity tables at schema version 11, type converters, and
 * abstract DAO accessors whose implementations Room generates. The companion passes a builder
 * lambda to SingletonHolder; given a Context, it opens records_db, registers the callback, adds
 * the single 10 to 11 migration and allows destructive fallback. Room runs that migration only
 * when opening a version 10 file; for any other version change with no path, the fallback drops
 * and recreates the tables, losing stored records.
 */
package com.dalrera.android.tv.record.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.record.database.converter.BooleanConverter
import com.dalrera.android.tv.record.database.converter.TypeConverters2
import com.dalrera.android.tv.record.database.converter.RecordImageListConverter
import util.SingletonHolder
import app.data.ItemRepository
import app.data.RecordDao
import app.data.SettingDao
import records.RecordCastingEntity
import records.RecordEntity
import records.RecordLocalDataEntity

/**
 * Raising the version past 11 without adding a matching migration would fall through to the
 * destructive fallback and wipe existing rows.
 */
@Database(
    entities = [
        RecordEntity::class,
        RecordLocalDataEntity::class,
        RecordCastingEntity::class
    ],
    exportSchema = true,
    version = 11
)
@TypeConverters(
    BooleanConverter::class,
    TypeConverters2::class,
    RecordImageListConverter::class
)
abstract class RecordDatabase : RoomDatabase() {

    abstract fun recordDao(): ItemRepository

    abstract fun recordCastingDao(): RecordDao

    abstract fun recordStreamDao(): SettingDao

    companion object : SingletonHolder<RecordDatabase, Context>({
        Room.databaseBuilder(
            it,
            RecordDatabase::class.java, "records_db"
        )
            .addCallback(RecordDatabaseCallback())
            .addMigrations(RecordDatabase.migration)
            .fallbackToDestructiveMigration()
            .build()
    }) {
        private val LOG = LoggerFactory.getLogger(RecordDatabase::class.java)

        // Rebuilds record_entity because SQLite's ALTER TABLE cannot change a primary key. A copy
        // table with the composite key (recording_id, begin_timestamp) is created, rows are
        // copied, the old table is dropped and the copy renamed. The column set must match
        // RecordEntity at version 11, because Room checks the schema after migrate returns and
        // throws on a mismatch.
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // This drop runs first and has no IF EXISTS, so if record_stream_entity is
                    // absent it throws and none of the rebuild steps run.
                    db.execSQL("DROP TABLE `record_stream_entity`")
                    db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `record_entity_copy` (" +
                            "`recording_id` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, " +
                            "`subtitle` TEXT, " +
                            "`epg_id` TEXT NOT NULL, " +
                            "`diffusion_id` TEXT, " +
                            "`plurimedia_id` TEXT, " +
                            "`begin_timestamp` INTEGER NOT NULL, " +
                            "`end_timestamp` INTEGER NOT NULL, " +
                            "`begin_margin` INTEGER NOT NULL, " +
                            "`end_margin` INTEGER NOT NULL, " +
                            "`images` TEXT NOT NULL, " +
                            "`category` TEXT, " +
                            "`expire_timestamp` INTEGER, " +
                            "PRIMARY KEY(`recording_id`, `begin_timestamp`))"
                    )
                    // If two old rows share both recording_id and begin_timestamp, they violate
                    // the new primary key and this insert throws.
                    db.execSQL(
                        "INSERT INTO `record_entity_copy` (" +
                            "`recording_id`, " +
                            "`title`, " +
                            "`subtitle`, " +
                            "`epg_id`, " +
                            "`diffusion_id`, " +
                            "`plurimedia_id`, " +
                            "`begin_timestamp`, " +
                            "`end_timestamp`, " +
                            "`begin_margin`, " +
                            "`end_margin`, " +
                            "`images`, " +
                            "`category`, " +
                            "`expire_timestamp`) " +
                            "SELECT " +
                            "`recording_id`, " +
                            "`title`, " +
                            "`subtitle`, " +
                            "`epg_id`, " +
                            "`diffusion_id`, " +
                            "`plurimedia_id`, " +
                            "`begin_timestamp`, " +
                            "`end_timestamp`, " +
                            "`begin_margin`, " +
                            "`end_margin`, " +
                            "`images`, " +
                            "`category`, " +
                            "`expire_timestamp` FROM `record_entity`"
                    )
                    // The old table is dropped only after the copy succeeds, so its rows remain if
                    // an earlier step throws.
                    db.execSQL("DROP TABLE `record_entity`")
                    // Renaming last gives the rebuilt table the name that RecordEntity maps to.
                    db.execSQL("ALTER TABLE `record_entity_copy` RENAME TO `record_entity`")
                } catch (e: Exception) {
                    // The exception is logged and not rethrown, so migrate returns normally and
                    // Room goes on to its schema check.
                    LOG.error("Migration from 10 to 11 failed", e)
                }
            }
        }

        /**
         * Return the current migration
         */
        @JvmStatic
        val migration: Migration
            get() = MIGRATION_10_11
    }

    /**
     * Passed to addCallback. Its onCreate runs when Room first creates the database file and here
     * only delegates to the base class.
     */
    private class RecordDatabaseCallback : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }
    }
}
