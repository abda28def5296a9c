/*
 * Retrofit declaration that fetches user rights: each token map entry becomes a query parameter,
 * and mccmnc is always sent as the Mobile-MCCMNC header, even when empty.
 */
package com.dalrera.android.tv.authent.ws.daltevel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap
import com.dalrera.android.tv.authent.ws.daltevel.model.DaltevelUserRightsV4WsModel

interface DaltevelUserRightsWebService {

    /**
     * Get list of user rights.
     *
     * @param mccmnc can be empty
     *
     */
    @GET("daltevel-service-plan/public/users/v4/rights")
    suspend fun userRightsV4(
        @QueryMap tokenOptions: Map<String, String>,
        @Header("Mobile-MCCMNC") mccmnc: String
    ): Response<DaltevelUserRightsV4WsModel>
}
