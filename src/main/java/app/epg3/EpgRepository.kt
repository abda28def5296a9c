/*
 * Fetches EPG data from the CDN endpoint over Retrofit: a zip by file name, and the current EPG
 * version. The HTTP client, Retrofit and web service are built lazily as a chain, each companion
 * factory reading the previous lazy value. Both requests go through LiveWsHelper with an analytics
 * event named from the CDN-derived prefix.
 */
package app.epg3

import app.channels.LiveDataServiceConfig
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.ws.epg.EpgWebService
import com.dalrera.android.tv.live.ws.epg.model.EpgVersionWsModel
import org.slf4j.LoggerFactory
import network.LiveWsHelper
import network.UserAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import analytics.AnalyticsEvent
import thematic.ThematicRepository

class EpgRepository(private val config: LiveDataServiceConfig, private val callback: ThematicRepository) {

    companion object {
        private val LOG = LoggerFactory.getLogger(EpgRepository::class.java)

        private fun buildCdnUrl(cdnEndpoint: String) = LiveWsHelper.buildServiceName("cdn", cdnEndpoint)

        private fun createRetrofit(repo: EpgRepository): Retrofit {
            return Retrofit.Builder()
                    .baseUrl(repo.config.endpointCdn)
                    .client(repo.httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }

        private fun createEpgWebService(repo: EpgRepository) = repo.retrofit.create(EpgWebService::class.java)

        /**
         * Starts from the client that observeThematics(false) returns, so newBuilder keeps its
         * settings, then adds an interceptor for the configured user agent.
         */
        private fun createHttpClient(repo: EpgRepository): OkHttpClient {
            return repo.callback.observeThematics(false).newBuilder()
                    .addInterceptor(UserAgentInterceptor(repo.config.wsUserAgent))
                    .build()
        }
    }

    private val cdnUrl by lazy { buildCdnUrl(config.endpointCdn) }

    /**
     * Prefix for analytics event names and keys, built once from config.endpointCdn by the lazy
     * cdnUrl.
     */
    val cachePrefix: String
        get() = cdnUrl

    private val httpClient by lazy { createHttpClient(this) }

    private val retrofit by lazy { createRetrofit(this) }

    private val epgWebService by lazy { createEpgWebService(this) }

    suspend fun downloadEpgZip(fileName: String) = LiveWsHelper.executeRequest(
            AnalyticsEvent(cachePrefix + "_epg_zip"),
            { epgWebService.downloadDb(fileName) },
            config,
            callback
    )

    suspend fun refreshEpgIfOutdated(): DataResult<EpgVersionWsModel> {

        // With a prefix of "x", the key is "x_epg_version_v1"; it also names the analytics event.
        val key = "${cachePrefix}_epg_version_v1"

        val params = LiveWsHelper.buildRequestParams(true, false, true, config, callback, key)

        // If building the params fails, its error is wrapped in a new Failure and returned with no
        // network call; on success the params go to getEpgVersion.
        return when(params) {
            is DataResult.Failure -> DataResult.Failure(params.error)
            is DataResult.Success -> LiveWsHelper.executeRequest(
                    AnalyticsEvent(key),
                    { epgWebService.getEpgVersion(params.result) },
                    config,
                    callback
            )
        }
    }
}
