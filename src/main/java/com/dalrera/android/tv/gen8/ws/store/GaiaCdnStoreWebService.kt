/*
 * Retrofit endpoints for browsing the store catalog: all stores, a store's categories, a
 * category's subcategories and a category's products page by page. Each call adds the map's
 * entries as query parameters and returns the raw Response.
 */
package com.dalrera.android.tv.gen8.ws.store

import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel
import com.dalrera.android.tv.gen8.ws.store.model.CategoryWsModel
import com.dalrera.android.tv.gen8.ws.store.model.StoreWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GaiaCdnStoreWebService {

    /**
     * isAdult is sent only as a query parameter, and no filtering happens on the client.
     */
    @GET("api/mobile/v2/stores/all")
    suspend fun storesAll(
        @Query("isAdult") isAdult: Boolean,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<List<StoreWsModel>>

    @GET("api/mobile/v2/category/{categoryId}/subcategories")
    suspend fun getSubCategories(
        @Path("categoryId") categoryId: String,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<List<CategoryWsModel>>

    @GET("api/mobile/v2/store/{storeId}/categories")
    suspend fun getCategories(
        @Path("storeId") storeId: String,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<List<CategoryWsModel>>

    /**
     * Paging uses page and size query parameters. Products arrive as a bare list, with no count
     * field like the one in the search response.
     */
    @GET("api/mobile/v4/category/{categoryId}/products")
    suspend fun getProductsV4(
        @Path("categoryId") categoryId: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap cdnCommonParams: Map<String, String>
    ): Response<List<GaiaContentWsModel>>
}
