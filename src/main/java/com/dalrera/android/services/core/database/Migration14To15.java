/*
 * Adds consents_changed_ts to RequestConfiguration for version 15; the NOT NULL column needs its
 * DEFAULT, so existing rows read 0.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration14To15 extends Migration {
    public Migration14To15() {
        super(14, 15);
    }

    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `consents_changed_ts` INTEGER NOT NULL DEFAULT 0");
    }
}
