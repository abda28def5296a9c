/*
 * Declares two Retrofit GETs for user profiles, versions v2 and v3. Each maps a single JSON object
 * and returns the full Response, so callers can check the HTTP status.
 */
package com.dalrera.android.tv.authent.ws.heimdall

import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV2WsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3WsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal interface HeimdallAuthentWebService {

    /**
     * Entries of tokenOptions become URL query parameters, the same as for the v3 call.
     */
    @GET("public/api/v2/userProfiles")
    suspend fun userProfileV2(@QueryMap tokenOptions: Map<String, String>): Response<HeimdallUserProfilesV2WsModel>

    @GET("public/api/v3/userProfiles")
    suspend fun userProfileV3(@QueryMap tokenOptions: Map<String, String>): Response<HeimdallUserProfilesV3WsModel>
}
