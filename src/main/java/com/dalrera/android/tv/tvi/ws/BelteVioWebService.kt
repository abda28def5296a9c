/*
 * Declares two Retrofit calls for a TVI subscription option: a POST that validates it and a GET
 * that confirms it. Both fix universe, environment and operator in the URL's own query string,
 * append loginRadius and pdv after them, and send the token in the casauthenticationtoken header.
 */
package com.dalrera.android.tv.tvi.ws

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import wsmodel.StatusResponse

internal interface BelteVioWebService {

    @POST("v2/TVI/subscription/validation/option/{optionCode}?universe=TVI&environment=FIXE&operator=SRR-MB")
    suspend fun getSubscriptionValidationSrrMb(
        @Path("optionCode") optionCode: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("pdv") pdv: String
    ): Response<StatusResponse>

    @GET("v2/TVI/subscription/confirmation/option/{optionCode}?universe=TVI&environment=FIXE&operator=SRR-MB")
    suspend fun getSubscriptionConfirmationSrrMb(
        @Path("optionCode") optionCode: String,
        @Header("casauthenticationtoken") token: String,
        @Query("loginRadius") loginRadius: String,
        @Query("pdv") pdv: String
    ): Response<StatusResponse>
}
