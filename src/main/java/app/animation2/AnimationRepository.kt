/*
 * Fetches menu, spot, tile and structure data from an animation web service over HTTP and wraps
 * every answer in a DataResult. Each public load method follows the same path. It builds a key
 * string from an endpoint prefix, a fixed name and an optional "_vinci" suffix, then asks
 * buildParams for request parameters under that key. If that fails it returns the failure at once;
 * otherwise it hands an analytics event and a service call to executeWithCacheInfo or
 * executeForCustomer. Some loaders can target the primary or the secondary endpoint, while the
 * personal list loaders always use the primary one, and the HTTP client, Retrofit instances and
 * service proxies are built lazily on the first request and then shared.
 */
package app.animation2

import analytics.AnalyticsEvent
import app.content.remote.GaiaGen8DataServiceConfig
import app.gaia.params.ApiRequestBuilder.buildHostKey
import app.gaia.params.ApiRequestBuilder.buildParams
import app.gaia.params.ApiRequestBuilder.executeForCustomer
import app.gaia.params.ApiRequestBuilder.executeWithCacheInfo
import app.network.useragent.UserAgentInterceptor
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.ws.animation.GaiaAnimationWebService
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps the config and session API for its whole life; each request reads them, and so do the
 * lazily built network objects.
 */
internal class AnimationRepository(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) {

    /**
     * The cache key prefix of the primary endpoint.
     */
    private val primaryPrefix: String = buildHostKey(config.endpointGaia)

    /**
     * The cache key prefix of the secondary endpoint.
     */
    private val secondaryPrefix: String = buildHostKey(config.endpointGaiaCdn)

    /**
     * Returns the cache key prefix according to the endpoint selected.
     */
    fun prefixFor(secondary: Boolean): String = if (secondary) secondaryPrefix else primaryPrefix

    /**
     * Returns the `_vinci` suffix when requested and enabled in the config, an empty string otherwise.
     */
    private fun vinciSuffix(vinci: Boolean) = if (vinci && config.enableSelectedCustomerId) "_vinci" else ""

    /**
     * Each lazy delegate passes this to a companion builder. On first use the chain resolves as
     * service, then Retrofit, then the shared client, so no network object exists until a load
     * method reaches its service call. Kotlin's default lazy is synchronized, so concurrent first
     * calls still create one instance each.
     */
    private val httpClient by lazy { buildHttpClient(this) }
    private val secondaryRetrofit by lazy { createSecondaryRetrofit(this) }
    private val primaryRetrofit by lazy { createPrimaryRetrofit(this) }
    private val primaryService by lazy { createPrimaryService(this) }
    private val secondaryService by lazy { createSecondaryService(this) }

    /**
     * Loads a menu structure for menuId from the chosen endpoint. With secondary set, no token,
     * profile id or selected customer id is sent and no "_vinci" suffix is added, so the key and
     * the parameters vary together.
     */
    suspend fun loadMenuStructure(menuId: String, secondary: Boolean): DataResult<GaiaMenuStructureV2> {
        // Example: secondary false with enableSelectedCustomerId true gives primaryPrefix +
        // "_menu_structure_v2_vinci"; secondary true gives secondaryPrefix + "_menu_structure_v2".
        val cacheKey = "${prefixFor(secondary)}_menu_structure_v2${vinciSuffix(!secondary)}"
        // Parameters are built before any network object is touched, so a failure here returns
        // without creating the lazy services.
        val paramsResult = buildParams(
            isOptAuth = true,
            addToken = !secondary,
            addProfileId = !secondary,
            addSelectedCustomerId = !secondary && config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        // A parameter failure is rebuilt as a new Failure because its type parameter differs from
        // the method's result type; every load method repeats this pattern.
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeWithCacheInfo(
                AnalyticsEvent(cacheKey).apply { put("menuId", menuId) },
                { if (secondary) secondaryService.getMenuStructure(menuId, paramsResult.result) else primaryService.getMenuStructure(menuId, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Follows the same flow as loadMenuStructure for a spot. currentChannelId may be null and is
     * passed as is to both the service and the analytics event.
     */
    suspend fun loadSpotContent(spotId: String, currentChannelId: String?, secondary: Boolean): DataResult<GaiaSpotContents> {
        val cacheKey = "${prefixFor(secondary)}_spot_content_v3${vinciSuffix(!secondary)}"
        val paramsResult = buildParams(
            isOptAuth = true,
            addToken = !secondary,
            addProfileId = !secondary,
            addSelectedCustomerId = !secondary && config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeWithCacheInfo(
                AnalyticsEvent(cacheKey).apply {
                    put("spotId", spotId)
                    put("currentChannelId", currentChannelId)
                },
                { if (secondary) secondaryService.getSpotContentsV3(spotId, currentChannelId, paramsResult.result) else primaryService.getSpotContentsV3(spotId, currentChannelId, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Fetches one page of continue-watching tiles, always from the primary endpoint. Unlike the
     * endpoint-selectable loaders, it passes isOptAuth false and always asks for the token and
     * profile id. The suffix appears exactly when the selected customer id is requested.
     */
    suspend fun loadSpotContinueWatching(page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        val cacheKey = "${primaryPrefix}_spot_continue_watching_v3${vinciSuffix(true)}"
        val paramsResult = buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = true,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        // Uses executeForCustomer rather than executeWithCacheInfo, as every primary-only tile
        // loader here does; page and pageSize reach the service unchecked.
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey),
                { primaryService.getSpotContinueWatchingV3(page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Has the same request shape as loadSpotContinueWatching and differs only in the key name and
     * the service method.
     */
    suspend fun loadSpotFavorites(page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        val cacheKey = "${primaryPrefix}_spot_favorites_v3${vinciSuffix(true)}"
        val paramsResult = buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = true,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey),
                { primaryService.getSpotFavoritesV3(page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Pages through further tiles of a spot on the primary endpoint. Unlike the other tile
     * loaders, the token, profile id, selected customer id and key suffix all follow the Boolean
     * returned by the session call.
     */
    suspend fun loadSpotMore(spotId: String, page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        // The session answer decides whether the Vinci variant of the request is used
        val addVinci = callback.refreshToken()
        // Example: when refreshToken returns false, the key ends in "_spot_more_v3" and the
        // request carries no token or profile id, even if enableSelectedCustomerId is true.
        val cacheKey = "${primaryPrefix}_spot_more_v3${vinciSuffix(addVinci)}"
        val paramsResult = buildParams(
            isOptAuth = true,
            addToken = addVinci,
            addProfileId = addVinci,
            addSelectedCustomerId = addVinci && config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey).apply { put("spotId", spotId) },
                { primaryService.getSpotMoreV3(spotId, page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Has the same request shape as loadSpotContinueWatching and differs only in the key name and
     * the service method.
     */
    suspend fun loadSpotPurchases(page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        val cacheKey = "${primaryPrefix}_spot_purchases_v3${vinciSuffix(true)}"
        val paramsResult = buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = true,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey),
                { primaryService.getSpotPurchasesV3(page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Has the same request shape as loadSpotContinueWatching and differs only in the key name and
     * the service method.
     */
    suspend fun loadSpotLorvetra(page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        val cacheKey = "${primaryPrefix}_spot_lorvetra_v3${vinciSuffix(true)}"
        val paramsResult = buildParams(
            isOptAuth = false,
            addToken = true,
            addProfileId = true,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey),
                { primaryService.getSpotLorvetraV3(page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Loads structure details. secondary defaults to false, so callers target the primary endpoint
     * unless they opt in.
     */
    suspend fun loadStructure(structureType: String, version: String, cmsStructureId: String, secondary: Boolean = false): DataResult<GaiaStructureDetails> {
        // All three identifiers enter the key, so different structures get different keys.
        // Example: type "home", id "42" and version "3" on the primary endpoint, with the customer
        // id feature on, give primaryPrefix + "_home_42_structure_3_vinci".
        val cacheKey = "${prefixFor(secondary)}_${structureType}_${cmsStructureId}_structure_${version}${vinciSuffix(!secondary)}"
        val paramsResult = buildParams(
            isOptAuth = true,
            addToken = !secondary,
            addProfileId = !secondary,
            addSelectedCustomerId = !secondary && config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> {
                executeWithCacheInfo(
                    AnalyticsEvent(cacheKey),
                    { if (secondary) secondaryService.getStructure(structureType, version, cmsStructureId, paramsResult.result) else primaryService.getStructure(structureType, version, cmsStructureId, paramsResult.result) },
                    config, callback
                )
            }
        }
    }

    /**
     * Loads a page of one tile's contents from the primary endpoint. It keeps isOptAuth true like
     * the endpoint-selectable loaders, yet always asks for the token and profile id like the
     * personal lists.
     */
    suspend fun loadTileContent(tileId: String, page: Int, pageSize: Int): DataResult<GaiaTileContentsV3> {
        val cacheKey = "${primaryPrefix}_tile_content_v3${vinciSuffix(true)}"
        val paramsResult = buildParams(
            isOptAuth = true,
            addToken = true,
            addProfileId = true,
            addSelectedCustomerId = config.enableSelectedCustomerId,
            config = config,
            sessionApi = callback,
            sourceName = cacheKey
        )
        return when (paramsResult) {
            is DataResult.Failure -> DataResult.Failure(paramsResult.error)
            is DataResult.Success -> executeForCustomer(
                AnalyticsEvent(cacheKey).apply { put("tileId", tileId) },
                { primaryService.getTileContentsV3(tileId, page, pageSize, paramsResult.result) },
                config, callback
            )
        }
    }

    /**
     * Holds the builders for the lazy network objects. Each takes the repository explicitly
     * because it reads instance state, and each is reached only through the delegates, so every
     * object is created once per repository.
     */
    companion object {
        private val LOG = LoggerFactory.getLogger(AnimationRepository::class.java)

        /**
         * The Gaia Animation WS service instance of the primary endpoint.
         */
        private fun createPrimaryService(repository: AnimationRepository) =
            repository.primaryRetrofit.create(GaiaAnimationWebService::class.java)

        /**
         * The Gaia Animation WS service instance of the secondary endpoint.
         */
        private fun createSecondaryService(repository: AnimationRepository) =
            repository.secondaryRetrofit.create(GaiaAnimationWebService::class.java)

        /**
         * The HTTP client shared by both Retrofit instances.
         */
        private fun buildHttpClient(repository: AnimationRepository) = repository.callback.observeSession(false).newBuilder()
            .addInterceptor(UserAgentInterceptor(repository.config.wsUserAgent))
            .build()

        /**
         * The Retrofit instance of the primary endpoint.
         */
        private fun createPrimaryRetrofit(repository: AnimationRepository) = Retrofit.Builder()
            .baseUrl(repository.config.endpointGaia)
            .client(repository.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        /**
         * The Retrofit instance of the secondary endpoint.
         */
        private fun createSecondaryRetrofit(repository: AnimationRepository) = Retrofit.Builder()
            .baseUrl(repository.config.endpointGaiaCdn)
            .client(repository.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
