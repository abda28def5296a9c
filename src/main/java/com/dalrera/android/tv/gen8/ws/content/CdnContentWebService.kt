package com.dalrera.android.tv.gen8.ws.content

import com.dalrera.android.tv.gen8.ws.content.model.ContentDetailWsModel
import com.dalrera.android.tv.gen8.ws.content.model.GetBonusesResponseWsModel
import com.dalrera.android.tv.gen8.ws.content.model.GetContentPacksResponseWsModel
import com.dalrera.android.tv.gen8.ws.content.model.GetEpisodesResponseWsModel
import com.dalrera.android.tv.gen8.ws.content.model.GetPackMoviesResponseWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * WebService for the CDN Content API
 */
interface CdnContentWebService {

    // region [Bonuses]

    /**
     * Bonuses of a content
     * @param contentId ID of the content to get bonuses for
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v1/content/{contentId}/bonuses")
    suspend fun getContentBonuses(
        @Path("contentId") contentId: String,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<GetBonusesResponseWsModel>

    // endregion

    // region [Detail]

    /**
     * Detail of a content
     * @param contentId ID of the content to get data about
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v2/content/{contentId}/detail")
    suspend fun getContentDetail(
        @Path("contentId") contentId: String,
        @Query("universe") universe: String,
        @Query("isProductSeasonWithEpisodes") isProductSeasonWithEpisodes: Boolean,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<ContentDetailWsModel>

    // endregion

    // region [Episodes]

    /**
     * Episodes of a content
     * @param contentId ID of the content to get episodes for
     * @param page index of the page to reach
     * @param size max count of episodes to return in the response
     * @param sorting order of sorting
     * @param sortBy property of sort
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v2/content/{contentId}/episodes")
    suspend fun getContentEpisodes(
        @Path("contentId") contentId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sorting") sorting: String,
        @Query("sortBy") sortBy: String,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<GetEpisodesResponseWsModel>

    // endregion

    // region [Packs]

    /**
     * Packs of a content
     * @param contentId ID of the content to get packs for
     * @param page index of the page to reach
     * @param size max count of packs to return in the response
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v2/content/{contentId}/packs")
    suspend fun getContentPacks(
        @Path("contentId") contentId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<GetContentPacksResponseWsModel>

    /**
     * Movies of a pack
     * @param packId ID of the PACK
     * @param page index of the page to reach
     * @param size max count of movies to return in the response
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v2/pack/{packId}/movies")
    suspend fun getPackMovies(
        @Path("packId") packId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<GetPackMoviesResponseWsModel>

    // endregion

    // region [Similar]

    /**
     * Contents similar to a content
     * @param contentId ID of a content
     * @param cdnCommonParams common query parameter from CDN
     */
    @GET("api/mobile/v2/content/{contentId}/similar")
    suspend fun getContentSimilar(
        @Path("contentId") contentId: String,
        @QueryMap params: Map<String, String>,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<List<GaiaContentWsModel>>

    // endregion
}
