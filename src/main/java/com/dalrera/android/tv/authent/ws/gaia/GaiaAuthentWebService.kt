/*
 * Declares a Retrofit GET that returns the profile list wrapped in the full HTTP Response.
 */
package com.dalrera.android.tv.authent.ws.gaia

import com.dalrera.android.tv.authent.ws.gaia.model.GaiaProfilesV2ProfileWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal interface GaiaAuthentWebService {

    /**
     * Each map entry becomes a URL query parameter; being suspend, it must be called from a
     * coroutine.
     */
    @GET("api/mobile/v2/profiles")
    suspend fun profilesV2(@QueryMap tokenOptions: Map<String, String>): Response<List<GaiaProfilesV2ProfileWsModel>>
}
