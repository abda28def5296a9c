/*
 * Moves the schema from version 13 to 14. It drops the Tag table, adds five tracking columns to
 * RequestConfiguration, then rebuilds RequestConfiguration keeping only dbId, so every other
 * stored value is reset to its column default. The spec's post-migrate hook runs at the end.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration13To14 extends Migration {
    public Migration13To14() {
        super(13, 14);
    }

    private final AutoMigrationSpec autoMigrationSpec = new SunDatabase.Companion.Migration13To14Spec();

    public void migrate(final SupportSQLiteDatabase db) {
        // Without IF EXISTS this throws when Tag is absent, and the migration stops here.
        db.execSQL("DROP TABLE `Tag`");
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `push_configuration_changed_ts` INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `push_configuration_uploaded_ts` INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `identities_changed_ts` INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `identities_uploaded_ts` INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE `RequestConfiguration` ADD COLUMN `device_id` TEXT NOT NULL DEFAULT ''");
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_RequestConfiguration` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `push_configuration_changed_ts` INTEGER NOT NULL DEFAULT 0, `push_configuration_uploaded_ts` INTEGER NOT NULL DEFAULT 0, `identities_changed_ts` INTEGER NOT NULL DEFAULT 0, `identities_uploaded_ts` INTEGER NOT NULL DEFAULT 0, `device_id` TEXT NOT NULL DEFAULT '')");
        // Only dbId is copied, so the columns added just above are filled from defaults. A row
        // with dbId 3 becomes (3, 0, 0, 0, 0, '').
        db.execSQL("INSERT INTO `_new_RequestConfiguration` (`dbId`) SELECT `dbId` FROM `RequestConfiguration`");
        db.execSQL("DROP TABLE `RequestConfiguration`");
        db.execSQL("ALTER TABLE `_new_RequestConfiguration` RENAME TO `RequestConfiguration`");
        autoMigrationSpec.onPostMigrate(db);
    }
}
