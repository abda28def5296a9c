/*
 * Declares Retrofit suspend calls that POST a session request body and return the raw Response, so
 * callers can check the HTTP status.
 */
package com.dalrera.android.tv.live.ws.session

import com.dalrera.android.tv.live.ws.session.model.LiveSessionRequestWsModel
import com.dalrera.android.tv.live.ws.session.model.LiveSessionResponseWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface AsgardLiveSessionWebService {

    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @POST("asgard-session/public/v2/connect")
    suspend fun connectV2(@Body request: LiveSessionRequestWsModel): Response<LiveSessionResponseWsModel>

    @POST("asgard-session/public/v2/verifyAccess")
    suspend fun verifyAccessV2(@Body request: LiveSessionRequestWsModel): Response<LiveSessionResponseWsModel>
}
