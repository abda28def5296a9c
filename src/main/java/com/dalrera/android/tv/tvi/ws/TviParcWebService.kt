/*
 * Fetches the TVI parc in one of two forms, set by the environment value fixed in each URL, FIXE
 * or MOBILE. The version path segment selects the API version; the FIXE call takes loginRadius and
 * idSiebel, the MOBILE call takes line instead, and both send operator, partnerId and the
 * casauthenticationtoken header.
 */
package com.dalrera.android.tv.tvi.ws

import com.dalrera.android.tv.tvi.ws.model.GetParcResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

internal interface TviParcWebService {

    @GET("{version}/TVI/parc?universe=TVI&environment=FIXE")
    suspend fun getParcFixe(
        @Path("version") version: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("idSiebel") idSiebel: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String
    ): Response<GetParcResponseWsModel>

    @GET("{version}/TVI/parc?universe=TVI&environment=MOBILE")
    suspend fun getParcMobile(
        @Path("version") version: String,
        @Header("casauthenticationtoken") token: String,
        @Query("line") line: String,
        @Query("operator") operator: String,
        @Query("partnerId") partnerId: String
    ): Response<GetParcResponseWsModel>
}
