/*
 * Moves the schema from version 11 to 12 by rebuilding Session. The ten columns are copied into a
 * new table, where session_rt_tags_count defaults to 0; the old table is then dropped and the new
 * one renamed to Session.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration11To12 extends Migration {
    public Migration11To12() {
        super(11, 12);
    }

    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_trigger` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT, `session_rt_tags_count` INTEGER DEFAULT 0)");
        // Copying session_id explicitly keeps every row's id, so AUTOINCREMENT continues above
        // them; a NULL tag count stays NULL because the column is still nullable here.
        db.execSQL("INSERT INTO `_new_Session` (`session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count`) SELECT `session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count` FROM `Session`");
        db.execSQL("DROP TABLE `Session`");
        db.execSQL("ALTER TABLE `_new_Session` RENAME TO `Session`");
    }
}
