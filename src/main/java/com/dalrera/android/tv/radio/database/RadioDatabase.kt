/*
 * Room database over the radio and radio stream entity tables, at schema version 1. The companion
 * is a SingletonHolder given createDatabase as its factory, so callers obtain the database through
 * it from a Context. Room generates the two DAO accessors.
 */
package com.dalrera.android.tv.radio.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import storage.RadioEntity
import storage.RadioStreamEntity
import org.slf4j.LoggerFactory
import storage.LastUpdateDao
import storage.RadioDao
import util.SingletonHolder

@Database(entities = [RadioEntity::class, RadioStreamEntity::class], version = 1, exportSchema = true)
internal abstract class RadioDatabase: RoomDatabase() {

    companion object : SingletonHolder<RadioDatabase, Context>({ RadioDatabase.createDatabase(it) }) {

        private val logger = LoggerFactory.getLogger(RadioDatabase::class.java)

        private const val DATABASE_NAME = "radio_db"

        private fun createDatabase(context: Context): RadioDatabase {
            // With fallbackToDestructiveMigration, any version change without a migration drops
            // and recreates the tables, which loses stored radios.
            return Room.databaseBuilder(context, RadioDatabase::class.java, DATABASE_NAME).addCallback(
                CreateCallback()
            ).fallbackToDestructiveMigration().build()
        }
    }

    abstract fun radioDao(): RadioDao
    abstract fun streamDao(): LastUpdateDao

    class CreateCallback internal constructor(): RoomDatabase.Callback() {
        /**
         * This only delegates to super, so a freshly created database starts with no seeded rows.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }
    }
}
