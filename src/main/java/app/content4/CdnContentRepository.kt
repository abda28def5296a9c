/*
 * Wraps a Retrofit web service for CDN content behind suspend methods that fetch details, season
 * episodes, packs, similar items and pack movies. Each public method creates an analytics event
 * whose name comes from the endpoint-derived prefix and records its identifiers on it. It then
 * hands the event and a deferred service call to ApiRequestBuilder.executeForCustomer, together
 * with the config and session callback. The HTTP client, Retrofit instance and service are built
 * lazily in a chain, so no network setup happens until the first request.
 */
package app.content4

import app.content.ContentQuery
import app.content.SortOrder
import app.content.SortType
import app.content.Universe
import app.content.remote.GaiaGen8DataServiceConfig
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import app.repository.SessionApi
import com.dalrera.android.tv.gen8.ws.content.CdnContentWebService
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import analytics.AnalyticsEvent

class CdnContentRepository(private val config: GaiaGen8DataServiceConfig, private val callback: SessionApi) {

    /**
     * Computed once from the CDN endpoint, and every event name is this prefix plus a method
     * suffix such as _content_detail_v2.
     */
    private val cachePrefix = ApiRequestBuilder.buildHostKey(config.endpointGaiaCdn)

    /**
     * The three lazy values form a chain: service needs retrofit, which needs httpClient, so the
     * first requireService call builds all three in that order.
     */
    private val httpClient = lazy { buildHttpClient() }

    private val retrofit = lazy { buildRetrofit() }

    private val service = lazy { createService() }

    /** Get content details. */
    suspend fun getContentDetail(
        contentId: String, type: Universe, skipValidation: Boolean = false
    ) = AnalyticsEvent("${cachePrefix}_content_detail_v2").run {
        addParam("content", contentId)
        // The flag is added to the event only when true, but buildBaseParams receives it either
        // way.
        if (skipValidation) addParam("skipProductValidation", "true")

        ApiRequestBuilder.executeForCustomer(this, {
            requireService().getContentDetail(contentId, type.value, false,
                ApiRequestBuilder.buildBaseParams(config, callback, skipProductValidation = skipValidation))
        }, config, callback)
    }

    /**
     * Get content episodes from a season.
     *
     * @param skipValidation when true, the request asks the server to skip product validation.
     */
    suspend fun getContentEpisodes(
        contentId: String, page: Int, pageSize: Int, sortOrder: SortOrder, sortType: SortType,
        skipValidation: Boolean = false
    ) = AnalyticsEvent("${cachePrefix}_content_episodes_v2").run {
        addParam("content", contentId)
        if (skipValidation) addParam("skipProductValidation", "true")

        ApiRequestBuilder.executeForCustomer(this, {
            // Page and pageSize pass through unchecked, so paging limits are left to the server.
            requireService().getContentEpisodes(contentId, page, pageSize,
                sortOrder.value, sortType.value, ApiRequestBuilder.buildBaseParams(config, callback, skipProductValidation = skipValidation))
        }, config, callback)
    }

    /** Get content packs. */
    suspend fun getContentPacks(
        contentId: String, page: Int, pageSize: Int
    ) = AnalyticsEvent("${cachePrefix}_content_packs_v2").run {
        addParam("content", contentId)

        ApiRequestBuilder.executeForCustomer(this, {
            requireService().getContentPacks(contentId, page, pageSize,
                ApiRequestBuilder.buildBaseParams(config, callback))
        }, config, callback)
    }

    /** Get similar content. */
    suspend fun getContentSimilar(
        contentId: String, storeId: String?, query: ContentQuery?
    ): com.dalrera.android.services.common.api.data.DataResult<List<com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel>> {
        // The store id takes precedence over the query context
        val paramsContext = HashMap<String, String>().apply {
            // If storeId and query are both null, the map stays empty and no context is sent. For
            // example, with storeId "s1" and a query, only storeId=s1 is put.
            if (storeId != null) {
                put("storeId", storeId)
            } else if (query != null) {
                put("context", query.value)
            }
        }

        return AnalyticsEvent("${cachePrefix}_content_similar_v2").apply {
            addParam("content", contentId)
            // The event records storeId and the query value as given, even when the query was left
            // out of the request because storeId was set.
            addParam("storeId", storeId)
            addParam("context", query?.value)
        }.run {
            ApiRequestBuilder.executeForCustomer(this, {
                requireService().getContentSimilar(contentId, paramsContext, ApiRequestBuilder.buildBaseParams(config, callback))
            }, config, callback)
        }
    }

    /** Get packs content. */
    suspend fun getPackMovies(
        packId: String, page: Int, pageSize: Int, skipValidation: Boolean
    ) = AnalyticsEvent("${cachePrefix}_pack_movies_v2").run {
        addParam("packId", packId)
        // Unlike the other methods, skipValidation has no default here, so every caller must
        // choose it.
        if (skipValidation) addParam("skipProductValidation", "true")

        ApiRequestBuilder.executeForCustomer(this, {
            requireService().getPackMovies(packId, page, pageSize,
                ApiRequestBuilder.buildBaseParams(config, callback, skipProductValidation = skipValidation))
        }, config, callback)
    }

    private fun requireService(): CdnContentWebService = service.value

    private fun createService(): CdnContentWebService
        = retrofit.value.create(CdnContentWebService::class.java)

    private fun buildHttpClient(): OkHttpClient {
        // Starts from the client returned by the session callback, so its existing setup carries
        // over, and then adds the configured user agent.
        return callback.observeSession(false).newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }

    /**
     * Uses the same endpoint that cachePrefix is built from, so event names and requests refer to
     * one base address.
     */
    private fun buildRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(config.endpointGaiaCdn)
        .client(httpClient.value)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        private val log = LoggerFactory.getLogger(CdnContentRepository::class.java)
    }

}
