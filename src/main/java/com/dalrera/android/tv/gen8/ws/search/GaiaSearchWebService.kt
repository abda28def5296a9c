/*
 * Retrofit endpoints for paged text search, using page and size, and for autocomplete suggestions
 * that come back as plain strings.
 */
package com.dalrera.android.tv.gen8.ws.search

import com.dalrera.android.tv.gen8.ws.search.model.SearchResponseWsModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GaiaSearchWebService {

    /**
     * With encoded = true, Retrofit inserts the text unchanged, so the caller must percent-encode
     * it first. Otherwise a raw slash or space would change the path.
     */
    @GET("api/mobile/v3/search/text/{text}")
    suspend fun getSearchResultsV3(
        @Path(value = "text", encoded = true) text: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<SearchResponseWsModel>

    @GET("api/mobile/v3/search/autocomplete/suggest")
    suspend fun getAutocompleteSuggestionsV3(
        @Query("keyword") query: String,
        @Query("size") size: Int,
        @QueryMap commonParams: Map<String, String>
    ): Response<List<String>>
}
