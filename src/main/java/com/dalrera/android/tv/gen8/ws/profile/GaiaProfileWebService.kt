/*
 * Retrofit endpoints that read and change data tied to one profile: favorite ids,
 * continue-watching entries and a tracking flag. Every call puts the profile id in the path and
 * appends the map's entries as query parameters. Each call returns Retrofit's Response, so callers
 * must check the HTTP status themselves. The write calls return Response<Unit>, so only their
 * status carries information.
 */
package com.dalrera.android.tv.gen8.ws.profile

import app.model2.ContinueWatchingWsModel
import app.model2.DeleteFavoriteIdsRequestWsModel
import app.model2.FavoriteIdWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

internal interface GaiaProfileWebService {

    @GET("api/mobile/v2/profiles/{profileId}/favoriteIds")
    suspend fun getFavoriteIdsV2(
        @Path("profileId") profileId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<FavoriteIdWsModel>>

    @GET("api/mobile/v3/profiles/{profileId}/continue-watching")
    suspend fun getContinueWatchingV3(
        @Path("profileId") profileId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContinueWatchingWsModel>>

    /**
     * Adds one favorite with PUT. The same path with DELETE below removes it, and both send the
     * universe as a query parameter.
     */
    @PUT("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun addFavorite(
        @Path("profileId") profileId: String,
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<Unit>

    @DELETE("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun deleteFavorite(
        @Path("profileId") profileId: String,
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "api/mobile/v2/profiles/{profileId}/continue-watching", hasBody = true)
    suspend fun deleteContinueWatchings(
        @Path("profileId") profileId: String,
        @Body continueWatchingIdsRequest: List<String>,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<Unit>

    /**
     * Removes several favorites in one request by putting the request model in the DELETE body,
     * unlike the single-item deleteFavorite path above.
     */
    @HTTP(method = "DELETE", path = "api/mobile/v1/profiles/{profileId}/favorites", hasBody = true)
    suspend fun deleteFavorites(
        @Path("profileId") profileId: String,
        @Body favoriteIdsRequest: DeleteFavoriteIdsRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<Unit>

    /**
     * The Boolean is written into the path as the text true or false.
     */
    @PUT("api/mobile/v2/profiles/{profileId}/tracking/{tracked}")
    suspend fun updateTracking(
        @Path("profileId") profileId: String,
        @Path("tracked") tracked: Boolean,
        @QueryMap paramsWithToken: Map<String, String>
    ): Response<Unit>
}
