/*
 * Retrofit call that fetches the profiles of one selected customer as a suspend function returning
 * the raw HTTP response.
 */
package com.dalrera.android.tv.gen8.ws.profile

import app.model2.GaiaProfileWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface GaiaGetProfileWebService {

    /**
     * The customer id is its own query parameter, and each map entry is added as a further query
     * parameter.
     */
    @GET("api/mobile/v2/profiles")
    suspend fun getProfilesV2(
        @Query("selectedCustomerId") selectedCustomerId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<GaiaProfileWsModel>>
}
