/*
 * Declares Retrofit GET calls that fetch the TVI parc from service-parc, one for the FIXE
 * environment and one for MOBILE, each returning a GetParcResponseWsModel inside a Retrofit
 * Response.
 */
package com.dalrera.android.tv.tvi.ws

import com.dalrera.android.tv.tvi.ws.model.GetParcResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Web service to call Service Parc WebServices
 */
internal interface TviServiceParcWebService {
    /**
     * FIXE identifies the account by loginRadius plus idSiebel, with universe and environment
     * fixed in the URL.
     */
    @GET("service-parc/webservices/parc/v2/TVI/parc?universe=TVI&environment=FIXE")
    suspend fun getParcFixe(@Header("casauthenticationtoken") casToken: String,
                            @Query("loginRadius") loginRadius: String,
                            @Query("idSiebel") idSiebel: String,
                            @Query("operator") operator: String,
                            @Query("partnerId") partnerId: String): Response<GetParcResponseWsModel>

    /**
     * MOBILE uses line in place of loginRadius and idSiebel.
     */
    @GET("service-parc/webservices/parc/v2/TVI/parc?universe=TVI&environment=MOBILE")
    suspend fun getParcMobile(@Header("casauthenticationtoken") casToken: String,
                              @Query("line") line: String,
                              @Query("operator") operator: String,
                              @Query("partnerId") partnerId: String): Response<GetParcResponseWsModel>
}
