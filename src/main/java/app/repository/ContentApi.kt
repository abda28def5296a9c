/*
 * Each call suspends and wraps its answer in a DataResult. The paged calls take an offset and a
 * limit and return a PagedResults of ContentDetails.
 */
package app.repository

import app.content.ContentQuery
import app.content.PagedResults
import app.content.SortOrder
import app.content.SortType
import app.content.Universe
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails

/**
 * Contents of the catalogue: details, episodes of a season, similar contents, packs of a content,
 * the next episode, the movies of a pack.
 */
interface ContentApi {
    suspend fun getContentDetails(contentId: String, universe: Universe, force: Boolean = false): DataResult<ContentDetails>

    /**
     * Without arguments, episodes come in ascending order by the DEFAULT sort type, and force is
     * false.
     */
    suspend fun getContentEpisodes(contentId: String, offset: Int, limit: Int, sortOrder: SortOrder = SortOrder.ASC, sortType: SortType = SortType.DEFAULT, force: Boolean = false): DataResult<PagedResults<ContentDetails>>

    /**
     * Both parentId and request may be null, and the answer is a plain list, not a page.
     */
    suspend fun getContentSearch(contentId: String, parentId: String?, request: ContentQuery?): DataResult<List<Content>>

    suspend fun getContentTitles(contentId: String, offset: Int, limit: Int): DataResult<PagedResults<ContentDetails>>

    /**
     * Here force defaults to true and the sort type to SEQUENCE, unlike the other calls. Both
     * contentId and episodeId may be null.
     */
    suspend fun getNextEpisode(contentId: String?, seasonId: String, episodeId: String?, sortOrder: SortOrder = SortOrder.ASC, sortType: SortType = SortType.SEQUENCE, force: Boolean = true): DataResult<ContentDetails>

    suspend fun getPackMovies(packId: String, offset: Int, limit: Int, force: Boolean = false): DataResult<PagedResults<ContentDetails>>
}
