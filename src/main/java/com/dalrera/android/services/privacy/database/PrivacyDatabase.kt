/*
 * Builds the Room database holding privacy, purpose and session entities and exposes their DAO.
 * create returns either an in-memory instance or a file-backed one named privacy-sr.db. The
 * file-backed one is wiped and rebuilt when no migration path exists, and it can use an SQLite
 * open helper factory supplied by the caller.
 */
package com.dalrera.android.services.privacy.database

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import org.slf4j.LoggerFactory
import privacy.PrivacyEntity
import privacy.PrivacyPurposeEntity
import privacy.PrivacySessionEntity
import app.privacy4.PrivacyDao

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Database(
    version = 1,

    autoMigrations = [],

    entities = [
        PrivacyEntity::class, PrivacyPurposeEntity::class, PrivacySessionEntity::class
    ],

    exportSchema = true
)
abstract class PrivacyDatabase : RoomDatabase() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(PrivacyDatabase::class.java)

        private const val DATABASE_NAME = "privacy-sr.db"

        fun create(
            context: Context,
            factory: SupportSQLiteOpenHelper.Factory?,
            inMemory: Boolean
        ): PrivacyDatabase {

            // The in-memory path ignores factory and has no destructive fallback. Its data is lost
            // once the database is closed.
            if (inMemory) {
                return Room.inMemoryDatabaseBuilder(
                    context.applicationContext, PrivacyDatabase::class.java
                ).build()
            }

            val builder = Room.databaseBuilder(context, PrivacyDatabase::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()

            // A null factory leaves Room's default open helper in place.
            factory?.let {
                builder.openHelperFactory(it)
            }

            return builder.build()
        }
    }

    abstract fun privacyDao(): PrivacyDao
}
