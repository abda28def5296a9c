package com.dalrera.android.tv.broker.ws

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Webservice API d'envoi de données de stats
 */
internal interface KafkaBrokerReportApiWebService {

    /**
     * Envoi des stats de lecture de live sur les applications clientes
     */
    @GET("live.apps")
    suspend fun liveApps(@QueryMap liveAppsParameters: Map<String, String>): Response<kotlin.Unit>

    /**
     * Envoi des stats aud sur les applications clientes
     */
    @GET("aud.apps")
    suspend fun audApps(@QueryMap audAppsParameters: Map<String, String>): Response<kotlin.Unit>

    /**
     * Envoi des stats de lecture de live (nodh)
     */
    @GET("live.nodh")
    suspend fun liveNodh(@QueryMap liveAppsParameters: Map<String, String>): Response<kotlin.Unit>

    /**
     * Envoi des stats aud (nodh)
     */
    @GET("aud.nodh")
    suspend fun audNodh(@QueryMap audAppsParameters: Map<String, String>): Response<kotlin.Unit>
}
