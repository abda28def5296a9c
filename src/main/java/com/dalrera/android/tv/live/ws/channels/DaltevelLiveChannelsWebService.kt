/*
 * Declares the suspend HTTP calls for the service plan. They fetch the channel list, optionally
 * from a given revision, post a config request to get the default TV config, and request restart
 * or time-shift stream data. Retrofit generates the implementation from these annotations. Each
 * GET appends the caller's params map after its named query values, so callers add extra query
 * pairs without changing these signatures.
 */
package com.dalrera.android.tv.live.ws.channels

import com.dalrera.android.tv.live.ws.channels.model.ChannelWsModel
import com.dalrera.android.tv.live.ws.channels.model.ChannelsConfigRequestWsModel
import com.dalrera.android.tv.live.ws.channels.model.RestartStreamsWsModel
import com.dalrera.android.tv.live.ws.channels.model.TimeShiftStreamsWsModel
import com.dalrera.android.tv.live.ws.channels.model.TvConfigWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit endpoints for the Daltevel service plan. Each call returns the raw Response, so HTTP error
 * statuses come back as results to check, not exceptions. A null endTimestamp is dropped from the
 * restart query.
 */
interface DaltevelLiveChannelsWebService {

    /**
     * getChannels and getChannelsFromRevision share this path, so the only difference the server
     * sees is whether a revisionId query value is present alongside the params map.
     */
    @GET("daltevel-service-plan/public/v2/service-list")
    suspend fun getChannels(@QueryMap params: Map<String, String>): Response<List<ChannelWsModel>>?

    @GET("daltevel-service-plan/public/v2/service-list")
    suspend fun getChannelsFromRevision(
        @Query("revisionId") revisionId: String,
        @QueryMap params: Map<String, String>
    ): Response<List<ChannelWsModel>>?

    @POST("daltevel-service-plan/public/v1/tvconfig")
    suspend fun getDefaultTvConfig(@Body request: ChannelsConfigRequestWsModel): Response<TvConfigWsModel>?

    @GET("daltevel-service-plan/public/api/streams/v2/restart")
    suspend fun getRestartStreams(
        @Query("startOverId") startOverId: String,
        @Query("startTimestamp") startTimestamp: Long,
        @Query("endTimestamp") endTimestamp: Long?,
        @QueryMap params: Map<String, String>
    ): Response<RestartStreamsWsModel>?

    @GET("daltevel-service-plan/public/api/streams/v2/timeshift")
    suspend fun getTimeShiftStreams(
        @Query("timeShiftId") timeShiftId: String,
        @Query("pauseTimestamp") pauseTimestamp: Long,
        @QueryMap params: Map<String, String>
    ): Response<TimeShiftStreamsWsModel>?
}
