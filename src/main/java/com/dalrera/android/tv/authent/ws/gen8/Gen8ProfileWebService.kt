package com.dalrera.android.tv.authent.ws.gen8

import com.dalrera.android.tv.authent.ws.gaia.model.GaiaProfilesV2ProfileWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The entries of tokenOptions are sent as query parameters on the profiles request.
 */
internal interface Gen8ProfileWebService {

    /**
     * Get the list of profiles
     *
     * @param tokenOptions Dictionnary holding all the token params related to a specific token
     *
     */
    @GET("api/mobile/v2/profiles")
    suspend fun profiles(@QueryMap tokenOptions: Map<String, String>): Response<List<GaiaProfilesV2ProfileWsModel>>
}
