/*
 * Moves the schema from version 12 to 13. It adds upload_timestamp to DbPushConfiguration, then
 * rebuilds Session so that session_trigger is removed and session_rt_tags_count is NOT NULL. The
 * spec's post-migrate hook runs after both tables are in their final form.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration12To13 extends Migration {
    public Migration12To13() {
        super(12, 13);
    }

    private final AutoMigrationSpec autoMigrationSpec = new SunDatabase.Companion.Migration12To13Spec();

    public void migrate(final SupportSQLiteDatabase db) {
        // ADD COLUMN with NOT NULL needs the DEFAULT; existing rows read 0.
        db.execSQL("ALTER TABLE `DbPushConfiguration` ADD COLUMN `upload_timestamp` INTEGER NOT NULL DEFAULT 0");
        // session_rt_tags_count becomes NOT NULL. An explicit NULL copied in does not take the
        // default, so NULL counts are copied in as 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT, `session_rt_tags_count` INTEGER NOT NULL DEFAULT 0)");
        // session_trigger appears in neither column list, so its values are discarded with the old
        // table.
        db.execSQL("INSERT INTO `_new_Session` (`session_id`,`session_ts`,`session_type`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count`) SELECT `session_id`,`session_ts`,`session_type`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,IFNULL(`session_rt_tags_count`, 0) FROM `Session`");
        db.execSQL("DROP TABLE `Session`");
        db.execSQL("ALTER TABLE `_new_Session` RENAME TO `Session`");
        // Runs last, after Session has been renamed back into place.
        autoMigrationSpec.onPostMigrate(db);
    }
}
