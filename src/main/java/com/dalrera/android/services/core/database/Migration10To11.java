/*
 * Moves the schema from version 10 to 11 by rebuilding DbPushConfiguration: the four columns are
 * copied into a new table keyed on push_configuration_connector, the old table is dropped and the
 * new one is renamed into its place. The spec's post-migrate hook then runs on the upgraded
 * database.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration10To11 extends Migration {
    public Migration10To11() {
        super(10, 11);
    }

    private final AutoMigrationSpec autoMigrationSpec = new SunDatabase.Companion.Migration10To11Spec();
    
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_DbPushConfiguration` (`push_configuration_connector` TEXT NOT NULL, `push_configuration_token` TEXT, `push_configuration_system_enabled` INTEGER NOT NULL, `push_id` TEXT, PRIMARY KEY(`push_configuration_connector`))");
        // Only these four columns are carried over; any other column the old table had is lost.
        db.execSQL("INSERT INTO `_new_DbPushConfiguration` (`push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id`) SELECT `push_configuration_connector`,`push_configuration_token`,`push_configuration_system_enabled`,`push_id` FROM `DbPushConfiguration`");
        db.execSQL("DROP TABLE `DbPushConfiguration`");
        db.execSQL("ALTER TABLE `_new_DbPushConfiguration` RENAME TO `DbPushConfiguration`");
        // Runs after the rename, so the hook sees the final DbPushConfiguration table.
        autoMigrationSpec.onPostMigrate(db);
    }
}
