/*
 * Defines the Room database for the last-update and service-config entities, built through the
 * companion holder and exposing one DAO for each entity.
 */
package com.dalrera.android.tv.config.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import org.slf4j.LoggerFactory
import app.cache.db.LastUpdateDao
import app.cache.db.ServiceConfigDao
import app.storage.LastUpdateEntity
import app.storage.ServiceConfigEntity
import util.SingletonHolder

/**
 * Base de donnée locale de configuration des applications
 *
 */
@Database(entities = [LastUpdateEntity::class, ServiceConfigEntity::class], version = 1, exportSchema = true)
abstract class ConfigDatabase : RoomDatabase() {

    companion object InstanceHolder : SingletonHolder<ConfigDatabase, Context>({
        /**
         * Opens the file named config_db; on a schema version change the destructive fallback
         * drops and recreates the tables, so cached configuration is lost rather than migrated.
         */
        Room.databaseBuilder(it, ConfigDatabase::class.java, "config_db")
            .addCallback(InstanceHolder.CreationCallback())
            .fallbackToDestructiveMigration()
            .build()
    }) {
        private val logger = LoggerFactory.getLogger(ConfigDatabase::class.java)

        internal class CreationCallback() : RoomDatabase.Callback() {
            // Only delegates to the base callback on first creation, so no seed data is inserted.
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }
    }

    abstract fun configDao(): LastUpdateDao
    abstract fun serviceDao(): ServiceConfigDao
}
