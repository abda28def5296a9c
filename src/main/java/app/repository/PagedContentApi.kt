package app.repository

import app.content.PagedResults
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content

/**
 * Search of the catalogue, page by page, with the history of searched texts.
 */
interface PagedContentApi {
    suspend fun clearPagedResults()

    suspend fun getPagedCount(key: String, size: Int): DataResult<List<String>>

    suspend fun getPagedPage(page: Int): DataResult<List<String>>

    suspend fun getPagedResults(key: String, offset: Int, limit: Int, force: Boolean = true): DataResult<PagedResults<Content>>

    suspend fun getPagedTitle(key: String): DataResult<Boolean>
}
