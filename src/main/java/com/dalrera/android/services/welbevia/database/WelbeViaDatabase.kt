package com.dalrera.android.services.welbevia.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.welbevia.dao.InAppMessageDao

/**
 * The in-app messages' database: when each message was shown, how often, and whether the user
 * closed it (for now or for good). One instance per process.
 */
abstract class WelbeViaDatabase : RoomDatabase() {

    abstract fun inAppMessageDao(): InAppMessageDao

    companion object {
        private const val DATABASE_NAME = "welbevia.db"

        @Volatile
        private var instance: WelbeViaDatabase? = null

        fun getInstance(context: Context): WelbeViaDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, WelbeViaDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
