/*
 * Builds and opens the Room-managed SQLite database behind Gen8Database and hands out its
 * data-access objects. The TABLES array drives every schema operation. The open helper's delegate
 * creates, drops and checks tables from it, the invalidation tracker watches the same names, and
 * clearAllTables empties them, so a row added there reaches all of these paths at once. Room calls
 * createOpenHelper and createInvalidationTracker while the database is built, and the open
 * callback then stores the opened connection and starts the tracker. Each DAO accessor builds its
 * implementation lazily, once per database instance, and passes this database to it.
 */
package com.dalrera.android.tv.gen8.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.continuewatching.ContinueWatchingDaoImpl;
import app.continuewatching.ContinueWatchingStore;
import app.continuewatching.DataRepository;
import app.continuewatching.FavoriteDaoImpl;
import app.continuewatching.ItemDao;
import app.continuewatching.LastUpdateDao;
import app.continuewatching.LastUpdateDaoImpl;
import app.continuewatching.SearchHistoryDao;
import app.continuewatching.SearchHistoryDaoImpl;
import app.continuewatching.SpotContentsDao;
import app.continuewatching.StoreDao;
import app.continuewatching.StoreLookup;
import app.continuewatching.StoreQueries;
import app.continuewatching.StoreSiCodeDaoImpl;
import app.continuewatching.StructureDao;
import app.continuewatching.StructureDaoImpl;
import app.continuewatching.SvodSubscriptionDao;
import app.continuewatching.SvodSubscriptionDaoImpl;
import app.continuewatching.VodPurchasesCountDao;
import app.continuewatching.VodPurchasesCountDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of Gen8Database at schema version 13: the catalogue's caches (structures,
 * spots, stores and their TV options), the customer's SVOD subscriptions and purchase counts, the
 * search history, the continue-watching list and the favourites.
 */
public final class Gen8Database_Impl extends Gen8Database {

    /**
     * Each row is {table name, CREATE statement}. Index 0 feeds DROP, DELETE, validation and the
     * invalidation tracker, and index 1 is used only by createAllTables. Rows run in array order.
     * No table declares a foreign key, so the order matters only for which missing table
     * validation reports first. The three AUTOINCREMENT tables keep their counters in
     * sqlite_sequence, and the composite key of store_si_code allows one row per pair of store and
     * si_code.
     */
    private static final String[][] TABLES = {
            {"last_update", "CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))"},
            {"store", "CREATE TABLE IF NOT EXISTS `store` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `slugified_name` TEXT NOT NULL, `type` TEXT NOT NULL, `images` TEXT NOT NULL, `theme` TEXT, `is_adult` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
            {"svod_subscription", "CREATE TABLE IF NOT EXISTS `svod_subscription` (`storeId` TEXT NOT NULL, PRIMARY KEY(`storeId`))"},
            {"search_history", "CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`query`))"},
            {"continue_watching", "CREATE TABLE IF NOT EXISTS `continue_watching` (`cwId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT NOT NULL, `plurimediaId` TEXT, `duration` INTEGER NOT NULL, `watchingOffset` INTEGER NOT NULL, `language` TEXT, `subtitlesLanguage` TEXT, `seriesId` TEXT, `seasonId` TEXT)"},
            {"favorite", "CREATE TABLE IF NOT EXISTS `favorite` (`favoriteId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT, `plurimediaId` TEXT, `universe` TEXT NOT NULL)"},
            {"structure", "CREATE TABLE IF NOT EXISTS `structure` (`id` TEXT NOT NULL, `structure_ws` TEXT NOT NULL, `expiration_date` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
            {"spot_contents", "CREATE TABLE IF NOT EXISTS `spot_contents` (`id` TEXT NOT NULL, `spot_contents_ws` TEXT NOT NULL, `expiration_date` INTEGER NOT NULL, PRIMARY KEY(`id`))"},
            {"store_si_code", "CREATE TABLE IF NOT EXISTS `store_si_code` (`store_id` TEXT NOT NULL, `si_code` TEXT NOT NULL, `type` TEXT NOT NULL, `is_adult` INTEGER NOT NULL, PRIMARY KEY(`store_id`, `si_code`))"},
            {"vod_purchases_count_for_terminated_line", "CREATE TABLE IF NOT EXISTS `vod_purchases_count_for_terminated_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `terminated_line_customer_id` TEXT NOT NULL, `vod_purchases_count` INTEGER NOT NULL, `last_update` INTEGER NOT NULL)"},
    };

    /**
     * Written into room_master_table when the file is created, and passed to RoomOpenHelper as
     * both the current and the legacy identity hash. Room compares it with the stored row when it
     * opens an existing file, so it should change whenever the CREATE statements do.
     */
    private static final String IDENTITY_HASH = "5b1c0e7d2a9f4c3e8d6b1a0f9e8d7c6b";

    /**
     * Cached DAO instances, each written at most once under the lock in its accessor. volatile
     * makes a reference set by one thread visible to readers that skip the synchronized block.
     */
    private volatile DataRepository continueWatchingDao;
    private volatile ContinueWatchingStore favoriteDao;
    private volatile LastUpdateDao lastUpdateDao;
    private volatile SearchHistoryDao searchHistoryDao;
    private volatile ItemDao spotDao;
    private volatile StoreQueries storeDao;
    private volatile StoreLookup storeSiCodeDao;
    private volatile StructureDao structureDao;
    private volatile SvodSubscriptionDao svodSubscriptionDao;
    private volatile VodPurchasesCountDao vodPurchasesCountDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 13 given to the delegate is the schema version Room records in the file and compares
        // on open to decide whether to create the schema or migrate it.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // CREATE TABLE IF NOT EXISTS makes each statement a no-op for a table that is
                // already present, so running this again over a partly built file does not fail.
                for (String[] table : TABLES) {
                    _db.execSQL(table[1]);
                }
                // The master table holds a single row, id 42, with the identity hash. INSERT OR
                // REPLACE overwrites that row instead of adding a second one if creation runs
                // again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the tables in TABLES are dropped. room_master_table stays, and
                // createAllTables rewrites its row when Room rebuilds the schema afterwards.
                for (String[] table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
                // mCallbacks may be null, so it is checked before the loop. Each registered
                // callback learns of the destructive migration only after every table is gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Room runs this after createAllTables, so registered callbacks see a fully built
                // schema for the new file.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker starts, because the tracker
                // sets up its state on the connection passed in. User callbacks then receive a
                // database that is already tracked.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * Every table of the schema must be present; the first missing one fails the check.
             */
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // TableInfo.read returns the columns SQLite reports for the table, and an absent
                // table yields none. Only that emptiness is tested, not column types or keys.
                // Because tables are checked in array order, a file lacking both store and
                // favorite is reported as "store is missing".
                for (String[] table : TABLES) {
                    if (TableInfo.read(_db, table[0]).columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, table[0] + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // configuration.name is the database file name. The factory supplied by the builder turns
        // this configuration into the helper Room uses for every connection.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Copies column 0 of TABLES, so the tracker watches exactly the tables this class creates,
        // in the same order.
        String[] tables = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            tables[i] = TABLES[i][0];
        }
        // Both maps are empty because the schema declares no FTS shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), tables);
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless main-thread queries were
        // allowed, since the deletes and VACUUM below block on disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs share one transaction, so other connections see either every table still
            // full or every table empty. Rows are removed, but the tables and room_master_table
            // stay. sqlite_sequence keeps its counters, so new continue_watching, favorite and
            // vod_purchases rows continue numbering after the last id used.
            super.beginTransaction();
            for (String[] table : TABLES) {
                _db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run in finally, after the transaction ends, even when a
            // DELETE threw. The checkpoint's cursor is closed at once because only its side effect
            // is wanted.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. When the caller already holds an outer
            // transaction, endTransaction leaves it open and the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each of the ten DAO types maps to an empty list, since none of them needs a type
        // converter supplied at runtime.
        _typeConvertersMap.put(DataRepository.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ContinueWatchingStore.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LastUpdateDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SearchHistoryDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ItemDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StoreQueries.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StoreLookup.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StructureDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SvodSubscriptionDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(VodPurchasesCountDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    /**
     * No auto-migrations exist, so this method and the next return new empty collections on every
     * call.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<Migration>();
    }

    /**
     * Returns a ContinueWatchingDaoImpl typed as DataRepository.
     */
    @Override
    public DataRepository firstDao() {
        // Double-checked locking on this. The unsynchronized read returns the cached DAO on the
        // common path. The second check inside the lock stops two threads that both saw null from
        // each building one.
        if (continueWatchingDao == null) {
            synchronized (this) {
                if (continueWatchingDao == null) {
                    continueWatchingDao = new ContinueWatchingDaoImpl(this);
                }
            }
        }
        return continueWatchingDao;
    }

    /**
     * Same lazy pattern: builds a FavoriteDaoImpl, returned as ContinueWatchingStore.
     */
    @Override
    public ContinueWatchingStore secondDao() {
        if (favoriteDao == null) {
            synchronized (this) {
                if (favoriteDao == null) {
                    favoriteDao = new FavoriteDaoImpl(this);
                }
            }
        }
        return favoriteDao;
    }

    /**
     * Builds LastUpdateDaoImpl once and returns the cached instance afterwards.
     */
    @Override
    public LastUpdateDao lastUpdateDao() {
        if (lastUpdateDao == null) {
            synchronized (this) {
                if (lastUpdateDao == null) {
                    lastUpdateDao = new LastUpdateDaoImpl(this);
                }
            }
        }
        return lastUpdateDao;
    }

    /**
     * Builds SearchHistoryDaoImpl once, with the same locking as above.
     */
    @Override
    public SearchHistoryDao searchHistoryDao() {
        if (searchHistoryDao == null) {
            synchronized (this) {
                if (searchHistoryDao == null) {
                    searchHistoryDao = new SearchHistoryDaoImpl(this);
                }
            }
        }
        return searchHistoryDao;
    }

    /**
     * Builds SpotContentsDao, returned as ItemDao and cached in spotDao.
     */
    @Override
    public ItemDao spotDao() {
        if (spotDao == null) {
            synchronized (this) {
                if (spotDao == null) {
                    spotDao = new SpotContentsDao(this);
                }
            }
        }
        return spotDao;
    }

    /**
     * Builds StoreDao, returned as StoreQueries and cached in storeDao.
     */
    @Override
    public StoreQueries storeDao() {
        if (storeDao == null) {
            synchronized (this) {
                if (storeDao == null) {
                    storeDao = new StoreDao(this);
                }
            }
        }
        return storeDao;
    }

    /**
     * Builds StoreSiCodeDaoImpl, returned as StoreLookup and cached in storeSiCodeDao.
     */
    @Override
    public StoreLookup storeArticleDao() {
        if (storeSiCodeDao == null) {
            synchronized (this) {
                if (storeSiCodeDao == null) {
                    storeSiCodeDao = new StoreSiCodeDaoImpl(this);
                }
            }
        }
        return storeSiCodeDao;
    }

    /**
     * Builds StructureDaoImpl once, with the same locking as above.
     */
    @Override
    public StructureDao structureDao() {
        if (structureDao == null) {
            synchronized (this) {
                if (structureDao == null) {
                    structureDao = new StructureDaoImpl(this);
                }
            }
        }
        return structureDao;
    }

    /**
     * Builds SvodSubscriptionDaoImpl once, with the same locking as above.
     */
    @Override
    public SvodSubscriptionDao svodSubscriptionDao() {
        if (svodSubscriptionDao == null) {
            synchronized (this) {
                if (svodSubscriptionDao == null) {
                    svodSubscriptionDao = new SvodSubscriptionDaoImpl(this);
                }
            }
        }
        return svodSubscriptionDao;
    }

    /**
     * Builds VodPurchasesCountDaoImpl once, with the same locking as above.
     */
    @Override
    public VodPurchasesCountDao vodPurchasesCountDao() {
        if (vodPurchasesCountDao == null) {
            synchronized (this) {
                if (vodPurchasesCountDao == null) {
                    vodPurchasesCountDao = new VodPurchasesCountDaoImpl(this);
                }
            }
        }
        return vodPurchasesCountDao;
    }
}
