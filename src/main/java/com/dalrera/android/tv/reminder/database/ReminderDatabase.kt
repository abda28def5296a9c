/*
 * Room database holding the reminder and reminder-setting tables at schema version 2. The
 * companion builds it once through SingletonHolder, which takes a Context, and registers the 1→2
 * migration plus a destructive fallback. The migration rebuilds the reminder table so that it
 * gains a NOT NULL service_id column while keeping the other columns' rows.
 */
package com.dalrera.android.tv.reminder.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import org.slf4j.LoggerFactory
import reminder.ReminderEntity
import reminder.ReminderSettingEntity
import reminder.dao.ReminderDao
import reminder.dao.ReminderSettingDao
import util.SingletonHolder

@Database(
    entities = arrayOf(
        ReminderEntity::class,
        ReminderSettingEntity::class
    ),
    exportSchema = true,
    version = 2
)
internal abstract class ReminderDatabase : RoomDatabase() {

    abstract val reminderDao: ReminderDao
    /**
     * The DAO for ReminderSettingEntity is exposed under this name, so callers reach setting
     * queries through reminderQueryDao.
     */
    abstract val reminderQueryDao: ReminderSettingDao

    companion object : SingletonHolder<ReminderDatabase, Context>({
        Room.databaseBuilder(it, ReminderDatabase::class.java, "reminder_db")
            .addCallback(CreateCallback())
            .addMigrations(ReminderDatabase.MIGRATION_1_2)
            .fallbackToDestructiveMigration()
            .build()
    }) {

        private val logger = LoggerFactory.getLogger(ReminderDatabase::class.java)

        // Rebuilds the table in four ordered steps: create a copy, copy the rows, drop the old
        // table, then rename. The drop must come before the rename, or the name reminder would
        // still be taken.
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // failures are logged, not rethrown
                runCatching {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `reminder_copy` (`diffusion_id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `service_id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `date_ms` INTEGER NOT NULL, `expiration_date_ms` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, `uri` TEXT NOT NULL, PRIMARY KEY(`diffusion_id`))")
                    // The service_id column in the copy is filled from a literal in the SELECT,
                    // because the version 1 table has no such column to read.
                    db.execSQL("INSERT INTO `reminder_copy` (`diffusion_id`,`epg_id`,`service_id`,`title`,`message`,`date_ms`,`expiration_date_ms`,`request_code`,`uri`) SELECT `diffusion_id`,`epg_id`,\"\",`title`,`message`,`date_ms`,`expiration_date_ms`,`request_code`,`uri` FROM `reminder`")
                    db.execSQL("DROP TABLE `reminder`")
                    db.execSQL("ALTER TABLE `reminder_copy` RENAME TO `reminder`")
                }.onFailure { logger.error("Reminder migration 1 to 2 failed", it) }
            }
        }

    }

    /**
     * onCreate runs only when the database file is first created, not on open or migration, and
     * here it only calls super.
     */
    internal class CreateCallback : RoomDatabase.Callback() {
        // called when database is really created
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }
    }
}
