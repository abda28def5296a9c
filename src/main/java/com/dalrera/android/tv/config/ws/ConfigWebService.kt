/*
 * Declares one suspending Retrofit call that fetches the service configuration.
 */
package com.dalrera.android.tv.config.ws

import com.dalrera.android.tv.config.ws.model.GetServiceConfigResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ConfigWebService {

    /**
     * The version string fills the path segment, so "2" requests v1/2/config.json against the base
     * URL.
     */
    @GET("v1/{appConfigVersion}/config.json")
    suspend fun getServiceConfig(
        @Path(
            value = "appConfigVersion"
        ) appConfigVersion: String
    ): Response<GetServiceConfigResponseWsModel>

}
