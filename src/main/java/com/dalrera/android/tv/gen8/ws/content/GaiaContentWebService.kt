/*
 * Declares Retrofit suspend calls for a profile's favorites, its continue-watching list and
 * similar-content lookups. Every call appends the caller's commonParamsWithToken map as query
 * parameters, so token data travels in the URL rather than in headers. Calls that change data
 * return the raw ResponseBody and leave status handling to the caller. Reads are parsed into lists
 * of web-service models.
 */
package com.dalrera.android.tv.gen8.ws.content

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel
import app.model2.ContinueWatchingWsModel
import app.model2.FavoriteIdWsModel
import app.model2.DeleteFavoriteIdsRequestWsModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import okhttp3.ResponseBody

internal interface GaiaContentWebService {

    /**
     * Create or update a favorite content
     *
     *
     */
    @PUT("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun addFavorite(
        @Path("profileId") profileId: String,
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Delete continue watchings
     *
     *
     */
    @HTTP(method = "DELETE", path = "api/mobile/v2/profiles/{profileId}/continue-watching", hasBody = true)
    suspend fun deleteContinueWatchings(
        @Path("profileId") profileId: String,
        @Body continueWatchingIdsRequest: List<String>,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Delete the entry of a favorit
     *
     *
     */
    @DELETE("api/mobile/v1/profiles/{profileId}/favorites/{contentId}")
    suspend fun deleteFavorite(
        @Path("profileId") profileId: String,
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Delete favorites
     *
     *
     */
    @HTTP(method = "DELETE", path = "api/mobile/v1/profiles/{profileId}/favorites", hasBody = true)
    suspend fun deleteFavorites(
        @Path("profileId") profileId: String,
        @Body favoriteIdsRequest: DeleteFavoriteIdsRequestWsModel,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<ResponseBody>

    /**
     * Get the list of content's similar.
     *
     *
     */
    @GET("api/mobile/v2/content/{contentId}/similar")
    suspend fun getContentSimilar(
        @Path("contentId") contentId: String,
        @QueryMap params: Map<String, String>,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<GaiaContentWsModel>>

    /**
     * Get the list of continue watching.
     *
     *
     */
    @GET("api/mobile/v2/profiles/{profileId}/continue-watching")
    suspend fun getContinueWatching(
        @Path("profileId") profileId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<ContinueWatchingWsModel?>>

    /**
     * Get Favorits identifiers
     *
     *
     */
    @GET("api/mobile/v1/profiles/{profileId}/favoriteIds")
    suspend fun getFavoriteIds(
        @Path("profileId") profileId: String,
        @QueryMap commonParamsWithToken: Map<String, String>
    ): Response<List<FavoriteIdWsModel>?>
}
