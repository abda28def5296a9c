/*
 * Runs text search and autocomplete requests against the Gaia endpoint. Both calls follow the same
 * steps: build a cache key from the host prefix, get request parameters from ApiRequestBuilder,
 * return at once if that fails, then run the web-service call through executeForCustomer under an
 * analytics event with the same key. The HTTP stack is built lazily from the session client, with
 * a user-agent interceptor, on first use.
 */
package search

import analytics.AnalyticsEvent
import android.net.Uri
import app.content.remote.GaiaGen8DataServiceConfig
import app.gaia.params.ApiRequestBuilder
import app.network.useragent.UserAgentInterceptor
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.ws.search.GaiaSearchWebService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.repository.SessionApi
import com.dalrera.android.tv.gen8.ws.search.model.SearchResponseWsModel

internal class GaiaSearchRepository(
    private val config: GaiaGen8DataServiceConfig,
    private val callback: SessionApi
) {
    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(GaiaSearchRepository::class.java)

        private fun createHttpClient(repository: GaiaSearchRepository): OkHttpClient {
            return repository.callback.observeSession(false)
                .newBuilder()
                .addInterceptor(UserAgentInterceptor(repository.config.wsUserAgent))
                .build()
        }

        private fun createRetrofit(repository: GaiaSearchRepository): Retrofit {
            return Retrofit.Builder()
                .baseUrl(repository.config.endpointGaia)
                .client(repository.httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        private fun createWebService(repository: GaiaSearchRepository): GaiaSearchWebService {
            return repository.retrofit.create(GaiaSearchWebService::class.java)
        }
    }

    /**
     * Every key below starts with this host-derived prefix, so both search calls share it.
     */
    private val cacheKeyPrefix = ApiRequestBuilder.buildHostKey(config.endpointGaia)

    /**
     * Lazy in the same chain as the web service. None of it exists until the first search call
     * reaches the webService property.
     */
    private val httpClient by lazy { createHttpClient(this) }
    private val retrofit by lazy { createRetrofit(this) }
    private val webService: GaiaSearchWebService by lazy { createWebService(this) }

    suspend fun searchAutocomplete(query: String, clientCount: Int): DataResult<List<String>> {
        // With a prefix P, the key is "P_search_autocomplete_v3". It serves both as the cache key
        // for the parameters and as the event name.
        val cacheKey = "${cacheKeyPrefix}_search_autocomplete_v3"

        val apiParamsResult = ApiRequestBuilder.buildParams(true, true, false, false, config, callback, cacheKey)
        
        // A parameter failure is passed back as a new Failure carrying the same error. Any result
        // that is neither Failure nor Success throws.
        if (apiParamsResult is DataResult.Failure) {
            return DataResult.Failure(apiParamsResult.error)
        } else if (apiParamsResult !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }
        val apiParams = apiParamsResult.result

        val event = AnalyticsEvent(cacheKey)

        // The web-service call is wrapped in a lambda so executeForCustomer decides when to run
        // it.
        return ApiRequestBuilder.executeForCustomer(event, {
            webService.getAutocompleteSuggestionsV3(query, clientCount, apiParams)
        }, config, callback)
    }

    suspend fun searchText(query: String, clientCount: Int, resultsLimit: Int): DataResult<SearchResponseWsModel> {
        // With a prefix P, the key is "P_search_text_v3".
        val cacheKey = "${cacheKeyPrefix}_search_text_v3"

        val apiParamsResult = ApiRequestBuilder.buildParams(true, true, false, false, config, callback, cacheKey)
        
        if (apiParamsResult is DataResult.Failure) {
            return DataResult.Failure(apiParamsResult.error)
        } else if (apiParamsResult !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }
        val apiParams = apiParamsResult.result

        val event = AnalyticsEvent(cacheKey)

        return ApiRequestBuilder.executeForCustomer(event, {
            // The query is percent-encoded before it is sent, so "rock fm" becomes "rock%20fm".
            // Autocomplete passes its query unencoded.
            val encodedQuery = Uri.encode(query)
            webService.getSearchResultsV3(encodedQuery, clientCount, resultsLimit, apiParams)
        }, config, callback)
    }
}
