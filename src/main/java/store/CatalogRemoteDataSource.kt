/*
 * Calls the store web service for categories, sub-categories, category products and stores. The
 * OkHttp client, the Retrofit instance and the service proxy are built lazily in that order on
 * first use, so the session's client is obtained only when the first request runs. Each fetch
 * wraps its service call in ApiRequestBuilder.executeForCustomer, together with an analytics event
 * named from the host key and a per-endpoint suffix.
 */
package store

import com.dalrera.android.tv.gen8.ws.store.GaiaCdnStoreWebService
import analytics.AnalyticsEvent
import org.slf4j.LoggerFactory
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import app.content.remote.GaiaGen8DataServiceConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.repository.SessionApi

class CatalogRemoteDataSource(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(CatalogRemoteDataSource::class.java)
    }

    /**
     * Host key that prefixes each analytics event name, computed once at construction from the
     * base URL.
     */
    private val cacheKey = ApiRequestBuilder.buildHostKey(config.endpointGaiaCdn)
    private val client by lazy {
        // Derives a new client that carries the User-Agent interceptor; the client from
        // observeSession keeps its own interceptor list.
        return@lazy callback.observeSession(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()

    }
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointGaiaCdn)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val service by lazy {
        retrofit.create(GaiaCdnStoreWebService::class.java)
    }

    suspend fun fetchCategories(metaCode: String) = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("${cacheKey}_categories_v2"), {
        // The params are built inside the block, so every execution of it builds them afresh.
        val params = ApiRequestBuilder.buildBaseParams(config, callback)
        service.getCategories(metaCode, params)
    }, config, callback)

    suspend fun fetchCategoryProducts(categoryKey: String, page: Int, size: Int) = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("${cacheKey}_category_products_v4"), {
        val params = ApiRequestBuilder.buildBaseParams(config, callback)
        service.getProductsV4(categoryKey, page, size, params)
    }, config, callback)

    suspend fun fetchStores(all: Boolean) = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("${cacheKey}_stores_all_v2"), {
        val params = ApiRequestBuilder.buildBaseParams(config, callback)
        service.storesAll(all, params)
    }, config, callback)

    suspend fun fetchSubCategories(categoryKey: String) = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("${cacheKey}_subcategories_v2"), {
        val params = ApiRequestBuilder.buildBaseParams(config, callback)
        service.getSubCategories(categoryKey, params)
    }, config, callback)
}
