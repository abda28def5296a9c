/*
 * Serves menu structures and spot content lists by calling the web service through an
 * AnimationRepository and keeping results in a local Gen8Database. Structure requests first look
 * for a row the structure DAO treats as valid at the current time, and only call the service on a
 * miss, storing the response when it carries an expiration. Spot content requests follow the same
 * read-through path through the spot table, while paged lists and tile content go straight to the
 * service without caching. The database and service are created lazily on first use and shared by
 * every method.
 */
package app.content.remote

import android.content.Context
import app.animation2.AnimationRepository
import app.content.ApiError
import app.content.SpotContents
import app.content.Structure
import entity.SpotCacheEntry
import app.gaia.params.StructureResult
import app.gen8.convert.Gen8Converters
import app.repository.MenuApi
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel
import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Content repository backed by the Gen8 web services, with structures and spot contents
 * cached in the Gen8 database.
 */
class Gen8ContentRepository(
    context: Context,
    config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) : MenuApi {

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(Gen8ContentRepository::class.java)
    }

    /**
     * Neither the database nor the service is built until a method first reads it; the service
     * lambda hands over this repository so createService can pass on its SessionApi callback.
     */
    private val database = lazy { createDatabase(context) }
    private val service = lazy { createService(config, this) }

    private val animationService: AnimationRepository
        get() = this.service.value

    private val gen8Database: Gen8Database
        get() = this.database.value

    /**
     * Returns spot contents from the spot cache when updateValue yields an entry for the cache
     * key, otherwise falls through to loadSpotList, which calls refresh and stores the response.
     * The cached contents must have a non-null id or the !! throws.
     */
    private suspend fun loadCachedSpot(
        structureId: String, fromCdn: Boolean, sourceId: String?, refresh: suspend () -> DataResult<StructureResult<*>>
    ): DataResult<SpotContents> {
        // With structureId "cdn_news" and sourceId "s1" the key is "cdn_news*s1"; with a null
        // sourceId, as getSpotContents always passes, it is just "cdn_news".
        val cacheId = if (sourceId == null) structureId else "$structureId*$sourceId"

        val cache = this.gen8Database.spotDao().updateValue(cacheId, System.currentTimeMillis())
        if (cache != null) {
            return DataResult.Success(
                SpotContents(
                    id = cache.spotContents.id!!,
                    title = cache.spotContents.title,
                    feature = cache.spotContents.feature,
                    source = cache.spotContents.source,
                    layout = Gen8Converters.toSpotLayout(cache.spotContents.layout),
                    contents = cache.spotContents.items?.mapNotNull { Gen8Converters.toContent(it) } ?: emptyList(),
                    expirationDate = cache.expirationDate
                )
            )
        }

        return loadSpotList(structureId, cacheId, fromCdn, refresh)
    }

    /**
     * Runs refresh, returns a failure with its original error, caches usable results under
     * cacheId, reports empty outcomes as analytics events and converts the response into
     * SpotContents carrying the expiration.
     */
    private suspend fun loadSpotList(
        structureId: String, cacheId: String, fromCdn: Boolean, refresh: suspend () -> DataResult<StructureResult<*>>
    ): DataResult<SpotContents> {
        return refresh.invoke().let {
            // Retrieve result from previous call
            val result = when (it) {
                is DataResult.Failure -> return DataResult.Failure<SpotContents>(it.error)
                is DataResult.Success -> it.result
            }

            // The cast assumes refresh produced a spot contents response; any other structure type
            // throws ClassCastException here.
            val structure = result.structure as SpotContentsResponseWsModel
            val expiration = result.expiration

            // Cache result
            if (expiration != null && !structure.items.isNullOrEmpty()) {
                // Only responses with an expiration and at least one item are stored, so empty or
                // non-expiring lists are fetched again on every call.
                gen8Database.spotDao().executeBatch(arrayOf(SpotCacheEntry(cacheId, structure, expiration)))
            }

            // Convert response
            val converted = structure.items?.mapNotNull { Gen8Converters.toContent(it) } ?: emptyList()

            // Report to analytics
            val streaming = this.animationService.prefixFor(fromCdn)
            // Null items do not match here because null == true is false; they fall to the next
            // check, where the elvis above gave an empty converted list. So an empty list reports
            // "empty_list" and a null list reports "empty_converted_list".
            if (structure.items?.isEmpty() == true) {
                callback.preferences.onEvent(
                    Event.newBuilder()
                        .type("data_${streaming}_spot_content_v3")
                        .key("empty_list")
                        .value(structureId).build()
                )
            } else if (converted.isEmpty()) {
                // Also reached when items were sent but Gen8Converters.toContent returned null for
                // every one of them.
                callback.preferences.onEvent(
                    Event.newBuilder()
                        .type("data_${streaming}_spot_content_v3")
                        .key("empty_converted_list")
                        .value(structureId).build()
                )
            }

            // Unlike getMenuItems there is no fallback for a null id, so a response without one
            // throws NullPointerException.
            DataResult.Success(
                SpotContents(
                    id = structure.id!!,
                    title = structure.title,
                    feature = structure.feature,
                    source = structure.source,
                    layout = Gen8Converters.toSpotLayout(structure.layout),
                    contents = converted,
                    expirationDate = expiration
                )
            )
        }
    }

    /**
     * Converts a structure row for this key that the DAO reports as valid at the current time,
     * returning null on a miss so callers go to the service.
     */
    private suspend fun String.loadSpotCached(): Structure? {
        // Remove expired cache entries
        CoroutineScope(Dispatchers.IO).launch {
            // This cleanup runs in its own coroutine on the IO dispatcher and is not awaited, so
            // the lookup below does not wait for it.
            this@Gen8ContentRepository.gen8Database.structureDao().deleteExpired(System.currentTimeMillis())
            this@Gen8ContentRepository.gen8Database.spotDao().getById(System.currentTimeMillis())
        }
        this@Gen8ContentRepository.gen8Database.structureDao()
            .findValidById(this, System.currentTimeMillis())?.let {
                return Gen8Converters.toStructure(it.structureWs, it.expirationDate)
            }

        return null
    }

    /**
     * Cache-first read keyed by the receiver string: a valid cached structure wins, otherwise
     * refresh is invoked once and its result handed to buildStructure.
     */
    private suspend fun String.loadSpotWithFallback(refresh: suspend () -> DataResult<StructureResult<*>>): DataResult<Structure> {
        // Retrieve structure from cache (priority access)
        this.loadSpotCached()?.let {
            return DataResult.Success(it)
        }
        val dataResult = refresh.invoke()
        // Retrieve structure from service and store it
        return this.buildStructure(dataResult)
    }

    /**
     * The receiver string is the cache key. A failure is returned with its original error; a
     * success is stored when it has an expiration, then converted, with a null conversion turned
     * into an "invalid_structure" app error.
     */
    private suspend fun String.buildStructure(dataResult: DataResult<StructureResult<*>>): DataResult<Structure> {
        // Retrieve result from previous call
        val result = when (dataResult) {
            is DataResult.Failure -> return DataResult.Failure<Structure>(dataResult.error)
            is DataResult.Success -> dataResult.result
        }

        // Assumes the service returned a structure model; another type throws ClassCastException.
        val structure = result.structure as StructureWsModel
        val expiration = result.expiration

        // Cache result in database
        if (expiration != null) {
            // Storing happens before conversion, so this row is written whether or not toStructure
            // succeeds below.
            gen8Database.structureDao().executeBatch(arrayOf(entity.Structure(this, structure, expiration)))
        }

        return Gen8Converters.toStructure(structure, expiration)?.let { converted ->
            DataResult.Success(converted)
        } ?: DataResult.Failure(DataError.AppError(ApiError.GenericError("invalid_structure")))
    }

    private fun createDatabase(context: Context): Gen8Database {
        return Gen8Database.getInstance(context)
    }

    private fun createService(
        config: GaiaGen8DataServiceConfig,
        callback: Gen8ContentRepository
    ): AnimationRepository {
        return AnimationRepository(config, callback.callback)
    }

    /**
     * Converts a paged service result without touching the cache; expirationDate is left to the
     * SpotContents default and a null id throws through !!.
     */
    private fun toSpotContents(dataResult: DataResult<SpotContentsResponseWsModel>): DataResult<SpotContents> {
        return when (dataResult) {
            is DataResult.Success -> DataResult.Success(
                SpotContents(
                    id = dataResult.result.id!!,
                    title = dataResult.result.title,
                    feature = dataResult.result.feature,
                    source = dataResult.result.source,
                    layout = Gen8Converters.toSpotLayout(dataResult.result.layout),
                    contents = dataResult.result.items?.mapNotNull { Gen8Converters.toContent(it) } ?: emptyList()
                )
            )

            is DataResult.Failure -> DataResult.Failure<SpotContents>(dataResult.error)
        }
    }

    override suspend fun refreshMenu() {
        // NonCancellable lets the structure table be emptied even if the caller is cancelled
        // meanwhile, so later structure requests miss the cache and reach the service.
        withContext(NonCancellable) {
            gen8Database.structureDao().deleteAll()
            gen8Database.spotDao().getAll()
        }
        return
    }

    /**
     * This and the other paged list methods skip the cache and fetch on every call.
     */
    override suspend fun getMenuPage(cacheId: String, page: Int, limit: Int): DataResult<SpotContents> {
        return this.toSpotContents(animationService.loadSpotMore(cacheId, page, limit))
    }

    override suspend fun getMenuSize(page: Int, limit: Int): DataResult<SpotContents> {
        return this.toSpotContents(animationService.loadSpotPurchases(page, limit))
    }

    override suspend fun getMenuStructure(menuId: String, fromCdn: Boolean): DataResult<Structure> {
        // With fromCdn true, "home" is stored as "cdn_home" and never shares a row with the plain
        // "home" key, while the service call below still gets the bare menuId and the flag.
        val structureId = if (fromCdn) "cdn_$menuId" else menuId
        // Retrieve structure from cache (priority access)
        structureId.loadSpotCached()?.let {
            return DataResult.Success(it)
        }
        return animationService.loadMenuStructure(menuId, fromCdn).let { dataResult ->
            // Retrieve structure from service and store it
            structureId.buildStructure(dataResult)
        }
    }

    override suspend fun clearMenu(): DataResult<Structure> {
        // The fixed key joins the three loadStructure arguments with underscores, so this
        // structure and those of getMenuTitles and clearSpots each keep their own cache row.
        return "gen8_home_v4".loadSpotWithFallback {
            this.animationService.loadStructure(
                "gen8", "v4",
                "home"
            )
        }
    }

    override suspend fun getMenuItems(menuItemId: String, page: Int, limit: Int): DataResult<SpotContents> {
        // Tile content is not cached and carries no layout; a missing id falls back to menuItemId
        // instead of throwing.
        return animationService.loadTileContent(menuItemId, page, limit).let {
            when (it) {
                is DataResult.Failure -> DataResult.Failure<SpotContents>(it.error)
                is DataResult.Success -> DataResult.Success(
                    SpotContents(
                        id = it.result.id ?: menuItemId,
                        title = it.result.title,
                        feature = it.result.feature,
                        source = it.result.source,
                        layout = null,
                        contents = it.result.items?.mapNotNull { i -> Gen8Converters.toContent(i) } ?: emptyList()
                    )
                )
            }
        }
    }

    override suspend fun getMenuTitles(): DataResult<Structure> {
        return "gen8_vod_v4".loadSpotWithFallback {
            this.animationService.loadStructure(
                "gen8", "v4",
                "vod"
            )
        }
    }

    override suspend fun getMenuIds(page: Int, limit: Int): DataResult<SpotContents> {
        return this.toSpotContents(animationService.loadSpotFavorites(page, limit))
    }

    override suspend fun getSpotContents(structureId: String, fromCdn: Boolean): DataResult<SpotContents> {
        // Prefixing keeps CDN and non-CDN spot cache rows apart, while the service call below
        // still receives the original structureId with fromCdn.
        val internalId = if (fromCdn) "cdn_$structureId" else structureId
        return this.loadCachedSpot(internalId, fromCdn, null) {
            this.animationService.loadSpotContent(structureId, null, fromCdn)
        }
    }

    override suspend fun getSpotPage(page: Int, limit: Int): DataResult<SpotContents> {
        return this.toSpotContents(animationService.loadSpotLorvetra(page, limit))
    }

    override suspend fun getSpotSize(page: Int, limit: Int): DataResult<SpotContents> {
        return this.toSpotContents(animationService.loadSpotContinueWatching(page, limit))
    }

    override suspend fun clearSpots(): DataResult<Structure> {
        return "gen8_replay_v4".loadSpotWithFallback {
            this.animationService.loadStructure(
                "gen8", "v4",
                "replay"
            )
        }
    }
}
