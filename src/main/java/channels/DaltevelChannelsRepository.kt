/*
 * Fetches live channel lists and restart-stream data from the Daltevel endpoint through a Retrofit
 * service that is built lazily. The lazy properties chain client, then retrofit, then service, so
 * the first fetch builds all three. Each fetch builds request parameters with LiveWsHelper under
 * its own cache key, returns early with that Failure's error, and otherwise passes the result to a
 * service call wrapped in executeRequest.
 */
package channels

import analytics.AnalyticsEvent
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.ws.channels.DaltevelLiveChannelsWebService
import com.dalrera.android.tv.live.ws.channels.model.ChannelWsModel
import com.dalrera.android.tv.live.ws.channels.model.RestartStreamsWsModel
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

    /**
     * Shared prefix for both cache keys, giving "<prefix>_service_list_v2" and
     * "<prefix>_restart_v2".
     */
    val cacheKeyPrefix: String by lazy {
        LiveWsHelper.buildServiceName("daltevel", config.endpointDaltevel)
    }
    /**
     * Starts from the client returned by callback.observeThematics(false) and adds a
     * UserAgentInterceptor built from config.wsUserAgent.
     */
    private val client by lazy {
        callback.observeThematics(false)
            .newBuilder()
            .addInterceptor(UserAgentInterceptor(config.wsUserAgent))
            .build()
    }
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.endpointDaltevel)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    private val service: DaltevelLiveChannelsWebService by lazy {
        retrofit.create(DaltevelLiveChannelsWebService::class.java)
    }

    suspend fun fetchChannelList(): DataResult<List<ChannelWsModel>> {
        val cacheKey = "${cacheKeyPrefix}_service_list_v2"

        val request = LiveWsHelper.buildRequestParams(true, true, false, config, callback, cacheKey)

        // The error is re-wrapped because the Failure's type differs from the return type; after
        // the throw branch, request is smart-cast to Success so request.result can be read.
        if (request is DataResult.Failure) {
            return DataResult.Failure(request.error)
        } else if (request !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }

        // With a known revision, ask for the channels of that revision first
        val revisionId = config.revisionId
        // If the revision request yields null, control falls through to the plain getChannels
        // call, so a known revision never blocks getting a list.
        if (revisionId != null) {
            LiveWsHelper.executeRequest(
                event = AnalyticsEvent(cacheKey),
                request = { service.getChannelsFromRevision(revisionId, request.result) },
                helper = config,
                repository = callback
            )?.also {
                return it
            }
        }

        return LiveWsHelper.executeRequest(
            event = AnalyticsEvent(cacheKey),
            request = { service.getChannels(request.result) },
            helper = config,
            repository = callback
        )
    }

    suspend fun restartStreams(id: String, position: Long, lastPosition: Long?): DataResult<RestartStreamsWsModel> {
        val cacheKey = "${cacheKeyPrefix}_restart_v2"

        // Uses flags (false, true, true) where the channel list uses (true, true, false).
        val request = LiveWsHelper.buildRequestParams(false, true, true, config, callback, cacheKey)

        if (request is DataResult.Failure) {
            return DataResult.Failure(request.error)
        } else if (request !is DataResult.Success) {
            throw NoWhenBranchMatchedException()
        }

        // lastPosition is passed to getRestartStreams as given, including null.
        return LiveWsHelper.executeRequest(
            event = AnalyticsEvent(cacheKey),
            request = { service.getRestartStreams(id, position, lastPosition, request.result) },
            helper = config,
            repository = callback
        )
    }
}
