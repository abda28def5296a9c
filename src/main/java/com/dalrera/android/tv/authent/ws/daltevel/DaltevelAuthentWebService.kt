/*
 * Declares one Retrofit endpoint that fetches user rights, sending the token options as query
 * parameters and the mobile country and network code as a header.
 */
package com.dalrera.android.tv.authent.ws.daltevel

import com.dalrera.android.tv.authent.ws.daltevel.model.DaltevelUserRightsV4WsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

/**
 * Returns the raw Response, so callers must check success before reading the body.
 */
interface DaltevelAuthentWebService {

    /**
     * Récupération des droits.
     */
    @GET("daltevel-service-plan/public/users/v4/rights")
    suspend fun userRightsV4(
        @QueryMap tokenOptions: Map<String, String>,
        @Header("Mobile-MCCMNC") mccmnc: String
    ): Response<DaltevelUserRightsV4WsModel>
}
