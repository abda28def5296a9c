package channels

import analytics.AnalyticsEvent
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.ws.channels.DaltevelLiveChannelsWebService
import app.channels.LiveDataServiceConfig
import network.LiveWsHelper
import network.UserAgentInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import thematic.ThematicRepository

internal class DaltevelChannelsRepository(
    private val config: LiveDataServiceConfig,
    private val callback: ThematicRepository
) {
    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(DaltevelChannelsRepository::class.java)
    }

    val cacheKeyPrefix: String by lazy {
        LiveWsHelper.buildServiceName("daltevel", config.daltevelEndpoint)
    }
    /**
     * Built once on first use and shared by every call through the Retrofit instance, each request
     * carrying the configured user agent.
     */
    private val client by lazy {
        callback.observeThematics(false)
            .A()
            .a(UserAgentInterceptor(config.wsUserAgent))
            .b()
    }
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.daltevelEndpoint)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    private val service: DaltevelLiveChannelsWebService by lazy {
        retrofit.create(DaltevelLiveChannelsWebService::class.java)
    }

    suspend fun fetchChannelList(): DataResult<*> {
        // Each endpoint gets its own key under the shared prefix, so the list and restart results
        // stay apart.
        val cacheKey = "${cacheKeyPrefix}_service_list_v2"

        val request = LiveWsHelper.buildRequestParams(true, true, false, config, callback, cacheKey)

        // A failed request build ends the call early and passes on only its error. Any result that
        // is neither Failure nor Success throws.
        if (request is DataResult.Failure) {
            return DataResult.Failure(request.error)
        } else if (request !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }

        // With a known revision, ask for the channels of that revision first
        val revisionId = config.revisionId
        if (revisionId != null) {
            LiveWsHelper.executeRequest(
                webServiceName = AnalyticsEvent(cacheKey),
                request = { service.getChannelsFromRevision(revisionId, request.result) },
                config = config,
                tokenProvider = callback
            )?.also {
                // A null result from the revision request is not returned, so the call falls
                // through to the full channel list below.
                return it
            }
        }

        return LiveWsHelper.executeRequest(
            webServiceName = AnalyticsEvent(cacheKey),
            request = { service.getChannels(request.result) },
            config = config,
            tokenProvider = callback
        )
    }

    /**
     * A null lastPosition is passed through to the service unchanged.
     */
    suspend fun restartStreams(id: String, position: Long, lastPosition: Long?): DataResult<*> {
        val cacheKey = "${cacheKeyPrefix}_restart_v2"

        val request = LiveWsHelper.buildRequestParams(false, true, true, config, callback, cacheKey)

        if (request is DataResult.Failure) {
            return DataResult.Failure(request.error)
        } else if (request !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }

        return LiveWsHelper.executeRequest(
            webServiceName = AnalyticsEvent(cacheKey),
            request = { service.getRestartStreams(id, position, lastPosition, request.result) },
            config = config,
            tokenProvider = callback
        )
    }
}
