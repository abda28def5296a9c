/*
 * Keeps store definitions from a remote catalog source in a Room database and mirrors them in an
 * in-memory list; other catalog queries go straight to the remote source and are converted. The
 * central path is updateStores. Under a mutex, it returns early when no store type is enabled in
 * config. It also skips the network when the last recorded sync is under a day old. Otherwise it
 * replaces the store tables in one transaction, records the sync time and reloads the memory list.
 * Suspend readers call updateStores before reading the database, while getStore and getStoreList
 * launch an update and answer at once from the list as it stands, possibly empty.
 */
package app.content.remote

import android.content.Context
import androidx.room.withTransaction
import app.repository.SessionApi
import app.repository.StoreApi
import app.gen8.convert.Gen8Converters
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.database.Gen8Database
import app.content.TitledItem
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.ws.store.model.StoreWsModel
import entity.LastUpdateEntity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import store.CatalogRemoteDataSource

class StoreRepository(context: Context, private val config: GaiaGen8DataServiceConfig, callback: SessionApi) :
        StoreApi {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(StoreRepository::class.java)

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an Int.
         */
        private const val UPDATE_DELAY = 24 * 60 * 60 * 1000 //ms
        /**
         * Key under which the last sync time is stored, checked and deleted.
         */
        private const val LAST_FEATURE_UPDATE: String = "stores"
    }

    /**
     * Opened lazily, but the init block's launched update touches it right after construction.
     */
    private val database: Gen8Database by lazy {
        createDatabase(context)
    }

    private fun createDatabase(context: Context): Gen8Database {
        return Gen8Database.getInstance(context)
    }

    private val dataSource: CatalogRemoteDataSource by lazy {
        createDataSource(this, callback)
    }

    private fun createDataSource(repository: StoreRepository, callback: SessionApi): CatalogRemoteDataSource {
        return CatalogRemoteDataSource(repository.config, callback)
    }

    /**
     * Every read and write of this list goes through synchronized(stores); only
     * loadStoresFromDatabase and clearStores change it.
     */
    private val stores: MutableList<Store> = mutableListOf()
    /**
     * Serializes updateStores; a caller that waits behind a running sync then finds a fresh
     * timestamp and returns without fetching again.
     */
    private val mutex = Mutex()

    init {
        // The scope is not stored, so this warm-up update is not tied to the repository's
        // lifetime.
        CoroutineScope(Dispatchers.Main).launch {
            updateStores(false)
        }
    }

    /**
     * Always requests the first page (offset 0); products the converter maps to null are dropped,
     * so a page can hold fewer than pageSize items.
     */
    override suspend fun getStorePage(storeSiCode: String, pageSize: Int): DataResult<List<Content>> =
            when (val storeResult = dataSource.fetchCategoryProducts(storeSiCode, 0, pageSize)) {
                is DataResult.Success -> {
                    DataResult.Success(
                            storeResult.result
                                .mapNotNull { Gen8Converters.toContent(it) }
                    )
                }
                is DataResult.Failure -> {
                    DataResult.Failure(storeResult.error)
                }
            }

    override suspend fun getStoreDetails(storeSiCode: String): List<Store> {
        updateStores(false)
        // First check if store exists
        val stores = database.storeArticleDao().exists(storeSiCode).map { it.storeId }
        if (stores.isEmpty()) {
            return emptyList()
        }

        // Then get stores details
        return database.storeDao().getByIds(stores).map { Gen8Converters.toStore(it) }
    }

    override suspend fun getStoreNames(): List<Store> {
        updateStores(false)
        return database.storeDao().getAll().map { Gen8Converters.toStore(it) }
    }

    override suspend fun getStoreOffers(storeSiCode: String): DataResult<List<TitledItem>> =
            when (val storeResult = dataSource.fetchSubCategories(storeSiCode)) {
                is DataResult.Success -> {
                    DataResult.Success(
                            storeResult.result
                                    .map { Gen8Converters.toCategory(it) }
                    )
                }
                is DataResult.Failure -> {
                    DataResult.Failure(storeResult.error)
                }
            }

    override suspend fun getStoreItems(storeSiCode: String): Store? {
        updateStores(false)
        return database.storeDao().getById(storeSiCode)?.let { Gen8Converters.toStore(it) }
    }

    override suspend fun updateStores(forceRefresh: Boolean): DataResult<Boolean> {
        mutex.withLock {
            // Check if store is enabled in config
            if (!config.storesVodEnabled &&
                    !config.storesSvodEnabled &&
                    !config.storesReplayEnabled &&
                    !config.storesExternEnabled) {
                // With every store type disabled nothing is fetched, and this still counts as
                // success.
                return DataResult.Success(true)
            }

            // Check if data need an update
            val lastExecutionTime = database.lastUpdateDao().getByFeature(LAST_FEATURE_UPDATE)
            // With lastUpdate at T and now at T + 86,400,000 the difference equals the delay, so
            // data is still fresh; one millisecond later a sync runs. forceRefresh skips this
            // check.
            if (!forceRefresh && lastExecutionTime != null &&
                    (System.currentTimeMillis() - lastExecutionTime.lastUpdate) <= UPDATE_DELAY) {

                // After a process start the tables may be fresh while the list is still empty, so
                // it is filled from the database without a fetch.
                if (stores.isEmpty()) {
                    loadStoresFromDatabase()
                }
                return DataResult.Success(true)
            }

            // Update local stores list and local sql database
            return withContext(NonCancellable) {
                val result = syncStoresToDatabase()
                // The timestamp is written only on success, so a failed fetch is retried on the
                // next call; the reload still runs and returns the rows that were kept.
                if (result) {
                    database.lastUpdateDao().executeBatch(arrayOf(
                            LastUpdateEntity(
                                    LAST_FEATURE_UPDATE,
                                    "",
                                    System.currentTimeMillis()
                            ))
                    )
                }
                loadStoresFromDatabase()
                DataResult.Success(result)
            }
        }
    }

    override suspend fun clearStores() {
        withContext(NonCancellable) {
            // Clear store list
            synchronized(stores) {
                stores.clear()
            }

            // Clear database
            database.storeDao().deleteAll()
            // Without the timestamp, the next updateStores call fetches from the remote source.
            database.lastUpdateDao().deleteByFeature(LAST_FEATURE_UPDATE)
        }
    }

    /**
     * The query is passed where the other methods pass a store code, with the caller's offset and
     * limit.
     */
    override suspend fun searchStores(query: String, offset: Int, limit: Int): DataResult<List<Content>> =
            when (val storeResult = dataSource.fetchCategoryProducts(query, offset, limit)) {
                is DataResult.Success -> {
                    DataResult.Success(
                            storeResult.result
                                    .mapNotNull { Gen8Converters.toContent(it) }
                    )
                }
                is DataResult.Failure -> {
                    DataResult.Failure(storeResult.error)
                }
            }

    override fun getStore(storeId: String): Store? {
        CoroutineScope(Dispatchers.Main).launch {
            updateStores(false)
        }
        // Answers from memory straight away; the launched update may fill or change the list only
        // later.
        return synchronized(stores) { stores.firstOrNull { it.id == storeId } }
    }

    override fun getStoreList(): List<Store> {
        CoroutineScope(Dispatchers.Main).launch {
            updateStores(false) // Trigger async update
        }
        return synchronized(stores) {
            stores.toList()
        }
    }

    override suspend fun refreshStore(id: String) =
            when (val storeResult = dataSource.fetchCategories(id)) {
                is DataResult.Success -> {
                    DataResult.Success(
                            storeResult.result
                                    .map { Gen8Converters.toCategory(it) }
                    )
                }
                is DataResult.Failure -> {
                    DataResult.Failure(storeResult.error)
                }
            }

    //
    // Private methods
    //

    private suspend fun syncStoresToDatabase(): Boolean {
        // Whether adult stores are requested follows config.allowAdultStores.
        return when (val storesList: DataResult<List<StoreWsModel>> = dataSource.fetchStores(config.allowAdultStores)) {
            is DataResult.Success -> {
                database.withTransaction {
                    // Clear tables
                    database.storeDao().deleteAll()
                    // Both tables are emptied inside the transaction, so if an insert fails
                    // everything rolls back and the old rows stay.
                    database.storeArticleDao().deleteAll()

                    // Add stores
                    storesList.result
                            .filter { store ->
                                (config.storesReplayEnabled &&
                                        store.type.lowercase(Locale.ROOT) == "replay") ||
                                        (config.storesVodEnabled && store.type.lowercase(Locale.ROOT) == "vod") ||
                                        (config.storesSvodEnabled && store.type.lowercase(Locale.ROOT) == "svod") ||
                                        (config.storesExternEnabled && store.type.lowercase(Locale.ROOT) == "extern")
                            }
                            .forEach {
                                database.storeDao().executeBatch(arrayOf(Gen8Converters.toStoreData(it)))
                                // The store row comes first, then its articles, each written in
                                // its own single-item batch.
                                val stores = Gen8Converters.toTviSvodList(it)
                                stores.forEach { article ->
                                    database.storeArticleDao().executeBatch(arrayOf(article))
                                }
                            }
                }
                true
            }
            is DataResult.Failure -> {
                false
            }
        }
    }

    private suspend fun loadStoresFromDatabase() {
        // Load stores from database
        val storeEntities = database.storeDao().getAll().map { Gen8Converters.toStore(it) }
        // Update local stores list
        synchronized(stores) {
            stores.clear()
            stores.addAll(storeEntities)
        }
    }
}
