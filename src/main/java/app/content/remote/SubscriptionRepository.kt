/*
 * Serves Gen8OptionsApi by pairing a Room Gen8Database cache with a remote
 * ContentOptionsRepository, both built lazily on first use. The SVOD subscription store ids are
 * mirrored in an in-memory list, rebuilt from the database after a remote refresh or when the list
 * is empty and the cache is fresh. VOD purchase counts are cached per customer under the same
 * one-day rule. Transaction calls go straight to the remote source and reduce a success to an
 * entitlement id or flag, rewrapping failures. Content option lookups turn each web model into a
 * product type chosen by its context string.
 */
package app.content.remote

import android.content.Context
import androidx.room.withTransaction
import app.channel.ChannelDto
import app.content.Universe
import app.content3.ChannelContentOption
import entity.LastUpdateEntity
import entity.SvodSubscription
import entity.VodPurchasesCount
import app.gen8.convert.Gen8Converters
import app.product.Gen8ContentOptions
import app.product.ProductBase
import app.product.ProductContentOptions
import app.repository.Gen8OptionsApi
import app.repository.SessionApi
import app.vod.offer.ContentOptionGroup
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentsOptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodSubscriptionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.TransactionResultWsModel
import content.purchase.ContentOptionsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import replay.model.ContentOptionReplay
import java.util.Locale

/**
 * When initialRefresh is true, construction starts an unforced updateSvodSubscriptions in a new
 * scope on Dispatchers.IO, so the list may still be loading when the first caller arrives.
 */
class SubscriptionRepository(
    context: Context,
    config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi,
    initialRefresh: Boolean = true
) : Gen8OptionsApi {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(SubscriptionRepository::class.java)

        /**
         * Key of the lastUpdateDao row that timestamps the SVOD subscription refresh;
         * clearGen8Options deletes this row, so the next update goes remote.
         */
        private const val FEATURE_SVOD_SUBSCRIPTIONS = "svod_subscriptions"

        // Cached data is considered fresh for one day.
        private const val TTL_MS = 86_400_000L
    }

    /**
     * lazy() defaults to synchronized mode, so a first access from the init coroutine and from a
     * caller at the same moment still creates one instance.
     */
    private val databaseLazy: Lazy<Gen8Database> = lazy { createDatabase(context) }
    private val remoteDataSourceLazy: Lazy<ContentOptionsRepository> = lazy { createRemoteDataSource(config, this) }

    /**
     * Store ids of the current SVOD subscriptions; every write locks the list itself, and
     * refreshes also hold the mutex.
     */
    private val svodSubscriptions = mutableListOf<String>()
    /**
     * Serializes updateSvodSubscriptions so two refreshes cannot interleave the remote fetch, the
     * table replacement and the list rebuild; clearGen8Options does not take it.
     */
    private val mutex = Mutex()

    init {
        if (initialRefresh) {
            CoroutineScope(Dispatchers.IO).launch { updateSvodSubscriptions(false) }
        }
    }

    private fun createDatabase(context: Context): Gen8Database {
        return Gen8Database.getInstance(context)
    }

    private fun createRemoteDataSource(config: GaiaGen8DataServiceConfig, repository: SubscriptionRepository): ContentOptionsRepository {
        return ContentOptionsRepository(config, repository.callback)
    }

    private val database: Gen8Database
        get() = databaseLazy.value

    private val remoteDataSource: ContentOptionsRepository
        get() = remoteDataSourceLazy.value

    /**
     * NonCancellable lets all three deletions finish even if the caller is cancelled midway;
     * removing the timestamp row makes the next updateSvodSubscriptions fetch remotely.
     */
    override suspend fun clearGen8Options() {
        withContext(NonCancellable) {
            synchronized(svodSubscriptions) {
                svodSubscriptions.clear()
            }
            database.svodSubscriptionDao().deleteAll()
            database.lastUpdateDao().deleteByFeature(FEATURE_SVOD_SUBSCRIPTIONS)
            database.vodPurchasesCountDao().deleteAll()
        }
    }

    /**
     * Never returns Failure: the cached path gives Success(true) and the remote path gives
     * Success(false) when the fetch failed. Example: a timestamp 3,600,000 ms old with force false
     * takes the cached path; one 90,000,000 ms old fetches remotely.
     */
    override suspend fun updateSvodSubscriptions(force: Boolean): DataResult<Boolean> {
        return mutex.withLock {
            val lastUpdateEntity: LastUpdateEntity? = database.lastUpdateDao().getByFeature(FEATURE_SVOD_SUBSCRIPTIONS)
            if (!force && lastUpdateEntity != null && System.currentTimeMillis() - lastUpdateEntity.lastUpdate <= TTL_MS) {
                // The list is refilled from the database only when empty, as after a process
                // restart while the stored timestamp is still fresh.
                if (svodSubscriptions.isEmpty()) {
                    val subscriptions: MutableList<SvodSubscription> = database.svodSubscriptionDao().getAll()
                    synchronized(svodSubscriptions) {
                        svodSubscriptions.addAll(subscriptions.map { it.storeId })
                    }
                }
                return@withLock DataResult.Success(true)
            } else {
                // Runs without cancellation so the table replacement, timestamp write and list
                // rebuild are not cut off between steps.
                withContext(NonCancellable) {
                    val remoteResult = remoteDataSource.getSvodCustomerSubscriptions()
                    val result = insertSvodSubscriptions(remoteResult)
                    // The timestamp is written only after a successful insert, so a failed fetch
                    // keeps the old timestamp and an expired cache is retried on the next call.
                    if (result) {
                        database.lastUpdateDao().executeBatch(arrayOf(LastUpdateEntity(FEATURE_SVOD_SUBSCRIPTIONS, "", System.currentTimeMillis())))
                    }
                    // Reloaded even after a failure, so the list then mirrors whatever rows the
                    // table already held.
                    val subscriptions = database.svodSubscriptionDao().getAll()
                    synchronized(svodSubscriptions) {
                        svodSubscriptions.clear()
                        svodSubscriptions.addAll(subscriptions.map { it.storeId })
                    }
                    return@withContext DataResult.Success(result)
                }
            }
        }
    }

    /**
     * Plays a VOD offer through vodPlay; the else branch casts to Failure, treating Success and
     * Failure as the only DataResult cases.
     */
    override suspend fun getGen8Option(storeId: String, offerId: String): DataResult<String> {
        val result = remoteDataSource.vodPlay(storeId, offerId)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Keeps the remote order and drops any option that mapContentOption maps to null; an exception
     * thrown while mapping is not caught here.
     */
    override suspend fun getGen8ContentOptions(
        customerId: String,
        universe: Universe,
        includeLinear: Boolean
    ): DataResult<Gen8ContentOptions> {
        val result = remoteDataSource.getContentOptions(customerId, universe, includeLinear)
        if (result is DataResult.Failure) {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
        val contentOptions = mutableListOf<ProductBase>()
        val success = result as DataResult.Success
        for (contentOptionWsModel in success.result) {
            val productBase = mapContentOption(contentOptionWsModel)
            if (productBase != null) {
                contentOptions.add(productBase)
            }
        }
        return DataResult.Success(Gen8ContentOptions(contentOptions))
    }

    override suspend fun saveGen8Promotion(storeId: String, offerId: String, promotion: ContentOptionVodPromotion): DataResult<String> {
        val result = remoteDataSource.vodPurchase(storeId, offerId, promotion)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Returns the number of VOD purchases for a customer. A cached row 7,200,000 ms old is
     * returned without a network call; at 90,000,000 ms the remote list is fetched and its size is
     * stored and returned. A failure is not cached.
     */
    override suspend fun getGen8Promotion(customerId: String): DataResult<Int> {
        val vodPurchasesCount = database.vodPurchasesCountDao().findByCustomerId(customerId)
        if (vodPurchasesCount != null && System.currentTimeMillis() - vodPurchasesCount.lastUpdate <= TTL_MS) {
            return DataResult.Success(vodPurchasesCount.vodPurchasesCount)
        }
        val result = remoteDataSource.getVodCustomerPurchases(customerId)
        if (result is DataResult.Failure) {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
        val purchases = result as DataResult.Success
        val size = purchases.result.size
        // The row is written with id null and a fresh timestamp, so the next call within a day
        // reads this count.
        database.vodPurchasesCountDao().executeBatch(arrayOf(VodPurchasesCount(id = null, terminatedLineCustomerId = customerId, lastUpdate = System.currentTimeMillis(), vodPurchasesCount = size)))
        return DataResult.Success(size)
    }

    /**
     * Groups mapped options per product id. A failure of the whole call is returned as Failure,
     * while a problem inside one product only removes that product.
     */
    override suspend fun getGen8ContentsOptions(
        modelList: List<String>,
        universe: Universe,
        includeLinear: Boolean
    ): DataResult<MutableList<ProductContentOptions>> {
        val result = remoteDataSource.getContentsOptions(modelList, universe, includeLinear)
        if (result is DataResult.Failure) {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
        val productContentOptionsList = mutableListOf<ProductContentOptions>()
        val success = result as DataResult.Success
        for (contentsOptionWsModel in success.result) {
            // Catches per product, so an exception such as the null channel id assertion in
            // mapContentOption skips that product and the rest are still returned.
            try {
                val contentOptions = mutableListOf<ProductBase>()
                for (contentOptionWsModel in contentsOptionWsModel.getOptions()) {
                    val productBase = mapContentOption(contentOptionWsModel)
                    if (productBase != null) {
                        contentOptions.add(productBase)
                    }
                }
                productContentOptionsList.add(ProductContentOptions(contentsOptionWsModel.getProductId(),
                    Gen8ContentOptions(contentOptions)
                ))
            } catch (exception: Exception) {
                // ignore
            }
        }
        return DataResult.Success(productContentOptionsList)
    }

    /**
     * Goes through svodPlay and returns the entitlement id of the transaction result.
     */
    override suspend fun getGen8Price(offerId: String, contentId: String, priceId: String): DataResult<String> {
        val result: DataResult<TransactionResultWsModel> = remoteDataSource.svodPlay(offerId, contentId, priceId)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Goes through vodRent with the promotion and returns the entitlement id.
     */
    override suspend fun updateGen8Promotion(offerId: String, priceId: String, promotion: ContentOptionVodPromotion): DataResult<String> {
        val result = remoteDataSource.vodRent(offerId, priceId, promotion)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Goes through packPlay and returns the entitlement id.
     */
    override suspend fun getGen8Rights(offerId: String, priceId: String, rightId: String): DataResult<String> {
        val result = remoteDataSource.packPlay(offerId, priceId, rightId)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Goes through packRent with the promotion and returns the entitlement id.
     */
    override suspend fun removeGen8Promotion(offerId: String, priceId: String, promotion: ContentOptionVodPromotion): DataResult<String> {
        val result = remoteDataSource.packRent(offerId, priceId, promotion)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Goes through vodConfirm and returns the result's success flag rather than an entitlement id.
     */
    override suspend fun getGen8Availability(offerId: String, priceId: String, promotionId: String): DataResult<Boolean> {
        val result = remoteDataSource.vodConfirm(offerId, priceId, promotionId)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.success)
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Goes through packPurchase with the promotion and returns the entitlement id.
     */
    override suspend fun checkGen8Promotion(offerId: String, priceId: String, promotion: ContentOptionVodPromotion): DataResult<String> {
        val result = remoteDataSource.packPurchase(offerId, priceId, promotion)
        if (result is DataResult.Success) {
            return DataResult.Success(result.result.getEntitlementId())
        } else {
            val failure = result as DataResult.Failure
            return DataResult.Failure(failure.error)
        }
    }

    /**
     * Lowercasing with Locale.ROOT makes "EPG" and "epg" match on any device locale. Contexts
     * other than epg, replay, svod and tvod give null, which both callers drop.
     */
    private suspend fun mapContentOption(contentOptionWsModel: ContentOptionWsModel): ProductBase? {
        val context = contentOptionWsModel.getContext().lowercase(Locale.ROOT)
        
        return when (context) {
            "epg" -> {
                // The channel id must be non-null or the assertion throws; a null login result
                // gives null.
                val login = callback.loginWithToken(contentOptionWsModel.getChannelId()!!)
                login?.let { ChannelContentOption(contentOptionWsModel, it) }
            }
            "replay" -> {
                val account: List<ChannelDto> = callback.getAccount(contentOptionWsModel.getStoreId())
                // Prefers the first channel with access, then any first channel; an empty account
                // list returns null. Example: [no access A, access B] picks B; [no access A] picks
                // A.
                val firstItem: ChannelDto = account.firstOrNull { it.hasAccess } ?: account.firstOrNull() ?: return null
                // The store is null when it is not in the local storeDao, and the option is still
                // built with it.
                val store: Store? = database.storeDao().getById(contentOptionWsModel.getStoreId())?.let { Gen8Converters.toStore(it) }
                ContentOptionReplay(store, contentOptionWsModel, firstItem)
            }
            "svod",
            "tvod" -> {
                val store: Store? = database.storeDao().getById(contentOptionWsModel.getStoreId())?.let { Gen8Converters.toStore(it) }
                ContentOptionGroup(store, contentOptionWsModel)
            }
            else -> null
        }
    }

    /**
     * On success, deletes all rows and inserts each remote subscription inside one transaction, so
     * the table is replaced entirely or not at all; an empty remote list leaves it empty and still
     * returns true. On failure the table is untouched and false is returned.
     */
    private suspend fun insertSvodSubscriptions(result: DataResult<List<SvodSubscriptionWsModel>>): Boolean {
        if (result is DataResult.Success) {
            database.withTransaction {
                database.svodSubscriptionDao().deleteAll()
                for (svodSubscriptionWsModel in result.result) {
                    database.svodSubscriptionDao().executeBatch(arrayOf(Gen8Converters.toSvodSubscription(svodSubscriptionWsModel)))
                }
            }
            return true
        } else {
            return false
        }
    }
}
