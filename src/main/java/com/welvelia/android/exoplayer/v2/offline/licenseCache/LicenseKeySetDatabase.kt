package com.welvelia.android.exoplayer.v2.offline.licenseCache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import licence.store.LicenceKeyDao
import licence.store.LicenseCacheEntry
import org.slf4j.LoggerFactory
import playback.monitor.LazyValue

/**
 * Room database to manage licenses cache
 * Single instance held by the companion object
 */
@Database(entities = [LicenseCacheEntry::class], version = 2, exportSchema = true)
internal abstract class LicenseKeySetDatabase : RoomDatabase() {

  abstract fun licenseKeySetDao(): LicenceKeyDao

  /**
   * get builds the database with buildDatabase from the Context passed to it.
   */
  companion object : LazyValue({ LicenseKeySetDatabase.buildDatabase(it as Context) }) {

    private val LOGGER = LoggerFactory.getLogger(LicenseKeySetDatabase::class.java)

    /**
     * buildDatabase : create the database instance, with a creation callback and destructive migration
     * if installed schema is not the schema as defined in LicenseKeySetDatabase
     */
    private fun buildDatabase(context: Context): LicenseKeySetDatabase {
      // With destructive migration, any version change that has no migration drops the file and
      // every stored license.
      return Room.databaseBuilder(context, LicenseKeySetDatabase::class.java, "licence_key_set_db")
          .addCallback(CreateCallback())
          .fallbackToDestructiveMigration()
          .build()
    }

    class CreateCallback : Callback() {
      override fun onCreate(db: SupportSQLiteDatabase) {
        // Nothing is seeded on creation, so the table starts empty.
        super.onCreate(db)
      }
    }
  }
}
