/*
 * Declares the Retrofit GET endpoints for loading a structure, menu structures, spots and tile
 * contents. Each method is a suspend function and returns a Retrofit Response, so an HTTP error
 * status comes back as a Response instead of being thrown; callers must check it before using the
 * body. Every call passes a commonParams map, and each entry is added as a query parameter. Paged
 * endpoints also take page and size query values.
 */
package com.dalrera.android.tv.gen8.ws.animation

import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel
import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Interface of WS API from gaia access
 */
internal interface GaiaAnimationWebService {
    /**
     * encoded = false makes Retrofit URL-encode each path value, so a slash inside structureName
     * becomes %2F rather than an extra path segment.
     */
    @GET("api/{app}/mobile/{version}/{structureName}/structure")
    suspend fun getStructure(@Path(value = "app", encoded = false) app: String, @Path(value = "version", encoded = false) version: String, @Path(value = "structureName", encoded = false) structureName: String, @QueryMap commonParams: Map<String, String>): Response<StructureWsModel>

    @GET("api/mobile/v1/spot/menu-preview")
    suspend fun getSpotMenuPreview(@QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    @GET("api/mobile/v2/menu/{menuId}/structure")
    suspend fun getMenuStructure(@Path(value = "menuId") menuId: String, @QueryMap commonParams: Map<String, String>): Response<StructureWsModel>

    /**
     * Continue-watching, purchases, lorvetra and favorites share one shape: a page number and page
     * size, returning a single spot with its items.
     */
    @GET("api/mobile/v3/spot/continue-watching")
    suspend fun getSpotContinueWatchingV3(
        @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    @GET("api/mobile/v3/spot/purchases")
    suspend fun getSpotPurchasesV3(
        @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    @GET("api/mobile/v3/spot/lorvetra")
    suspend fun getSpotLorvetraV3(
        @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    @GET("api/mobile/v3/spot/favorites")
    suspend fun getSpotFavoritesV3(
        @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>


    /**
     * This endpoint is on v2, unlike the v3 paged spot endpoints around it.
     */
    @GET("api/mobile/v2/spot/all-audiences")
    suspend fun getSpotAllAudiences(@Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    /**
     * When channelId is null, Retrofit omits the currentChannelId parameter from the URL.
     */
    @GET("api/mobile/v3/spot/{spotId}/content")
    suspend fun getSpotContentsV3(@Path("spotId") spotId: String, @Query("currentChannelId") channelId: String?, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    /**
     * Fetches the following pages of one spot, which is picked by the spotId path segment.
     */
    @GET("api/mobile/v3/spot/{spotId}/more")
    suspend fun getSpotMoreV3(@Path("spotId") spotId: String, @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

    @GET("api/mobile/v3/tile/{tileId}/content")
    suspend fun getTileContentsV3(@Path("tileId") tileId: String, @Query("page") pageNumber: Int, @Query("size") pageSize: Int, @QueryMap commonParams: Map<String, String>): Response<SpotContentsResponseWsModel>

}
