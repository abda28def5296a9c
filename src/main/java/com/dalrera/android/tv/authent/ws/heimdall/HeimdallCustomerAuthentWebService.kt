package com.dalrera.android.tv.authent.ws.heimdall

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The token parameters go in the query string. The response body stays untyped as Any.
 */
interface HeimdallCustomerAuthentWebService {

    /**
     * Token exchange
     *
     * This api is used to exchange a token exchange code against a token.
     *
     */
    @GET("public/v1/customer/token/exchange")
    suspend fun customerTokenExchange(@QueryMap tokenOptions: Map<String, String>): Response<Any>
}
