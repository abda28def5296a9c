package com.dalrera.android.services.core.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 9 counts the realtime tags of each session: Session gets session_rt_tags_count, which
 * Migration11To12 later rebuilds with its default of 0.
 */
final class SessionRtTagsCountMigration extends Migration {
    public SessionRtTagsCountMigration() {
        super(8, 9);
    }

    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `Session` ADD COLUMN `session_rt_tags_count` INTEGER");
    }
}
