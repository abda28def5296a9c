/*
 * Retrofit declaration of one GET call that authenticates a customer, with an optional ttl query
 * value and an untyped response.
 */
package com.dalrera.android.tv.authent.ws.daltevel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DaltevelCustomerWebService {

    /**
     * Authenticate customer
     * This api authenticates the customer.
     *
     */
    @GET("daltevel-network-devices-identity/public/v1/customers/authenticate")
    suspend fun customersAuthenticate(@Query("ttl") ttl: Long?): Response<Any>
}
