/*
 * Room database that keeps the app's cached entities in one SQLite file and exposes its DAOs as
 * abstract accessors that Room implements. The companion object builds the instance from a Context
 * through the lambda passed to SingletonHolder, and callers take DAOs from that instance. Columns
 * holding nested objects or lists go through four Gson-based converters, which turn them into JSON
 * text and back.
 */
package com.dalrera.android.tv.gen8.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.continuewatching.ContinueWatchingStore
import app.continuewatching.DataRepository
import app.continuewatching.ItemDao
import app.continuewatching.LastUpdateDao
import app.continuewatching.SearchHistoryDao
import app.continuewatching.StoreLookup
import app.continuewatching.StoreQueries
import app.continuewatching.StructureDao
import app.continuewatching.SvodSubscriptionDao
import app.continuewatching.VodPurchasesCountDao
import entity.ContentSource
import entity.ContinueWatchingModel
import entity.LastUpdateEntity
import entity.SearchHistoryEntity
import entity.SpotCacheEntry
import entity.StoreSiCode
import entity.Store
import entity.Structure
import entity.SvodSubscription
import entity.VodPurchasesCount
import com.dalrera.android.tv.gen8.database.converter.ItemConverter
import com.dalrera.android.tv.gen8.database.converter.ListConverter
import com.dalrera.android.tv.gen8.database.converter.SpotContentsConverter
import com.dalrera.android.tv.gen8.database.converter.StructureConverter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import util.SingletonHolder

/**
 * Version 13 must be raised on any entity schema change. The auto migration from 12 to 13 keeps
 * data across that step, and it needs the exported schema JSON of both versions, which
 * exportSchema = true writes.
 */
@Database(
    version = 13,
    exportSchema = true,
    entities = [
        LastUpdateEntity::class,
        Store::class,
        SvodSubscription::class,
        SearchHistoryEntity::class,
        ContentSource::class,
        ContinueWatchingModel::class,
        Structure::class,
        SpotCacheEntry::class,
        StoreSiCode::class,
        VodPurchasesCount::class,
    ],
    autoMigrations = [
        AutoMigration(
            from = 12,
            to = 13
        )
    ]
)
/**
 * These converters are registered at database level, so every entity and DAO can use them for
 * StructureWsModel, SpotContentsResponseWsModel, List<StoreImage> and StoreTheme fields.
 */
@TypeConverters(
    StructureConverter::class,
    SpotContentsConverter::class,
    ListConverter::class,
    ItemConverter::class
)
abstract class Gen8Database : RoomDatabase() {
    abstract fun firstDao(): DataRepository
    abstract fun secondDao(): ContinueWatchingStore
    abstract fun lastUpdateDao(): LastUpdateDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun spotDao(): ItemDao
    abstract fun storeDao(): StoreQueries
    abstract fun storeArticleDao(): StoreLookup
    abstract fun structureDao(): StructureDao
    abstract fun svodSubscriptionDao(): SvodSubscriptionDao
    abstract fun vodPurchasesCountDao(): VodPurchasesCountDao



    companion object :
        SingletonHolder<Gen8Database, Context>({

            /**
             * The database file is named gen8_db, and a different name would open a separate,
             * empty file.
             */
            Room.databaseBuilder(
                it,
                Gen8Database::class.java,
                "gen8_db"
            )
                .addCallback(DatabaseCallback())
                .fallbackToDestructiveMigration()
                .build()

        }) {
        // onCreate runs once, when the file is first created, and here it only delegates to the
        // base callback.
        private class DatabaseCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }

        }

        private val logger: Logger = LoggerFactory.getLogger(Gen8Database::class.java)
    }


}
