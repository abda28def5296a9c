/*
 * Steps the version from 7 to 8 with an empty migrate, leaving the schema unchanged.
 */
package com.dalrera.android.services.core.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration7To8 extends Migration {
    public Migration7To8() {
        super(7, 8);
    }

    public void migrate(final SupportSQLiteDatabase db) {
    }
}
