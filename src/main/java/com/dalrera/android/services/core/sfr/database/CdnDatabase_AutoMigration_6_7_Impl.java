/*
 * Room migration from schema version 6 to 7. It adds a non-null is_dark integer column to the
 * tutorial table and fills existing rows with the default.
 */
package com.dalrera.android.services.core.sfr.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class CdnDatabase_AutoMigration_6_7_Impl extends Migration {
  public CdnDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `dalrera_core_sfr_tutorial` ADD COLUMN `is_dark` INTEGER NOT NULL DEFAULT false");
  }
}
