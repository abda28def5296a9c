/*
 * Loads search results for one fixed query a page at a time, using a zero-based page index as the
 * Paging key and a fixed page size. load passes each page request to getPagedResults and turns the
 * DataResult into a Paging LoadResult. getRefreshKey picks the page to reload around the user's
 * current scroll position.
 */
package search2

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.repository.PagedContentApi
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory

class SearchPagingSource(
    private val query: String,
    private val gen8SearchDataService: PagedContentApi,
    private val pageSize: Int
) : PagingSource<Int, ContentReactiveMediaWrapper<*>>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(SearchPagingSource::class.java)
    }

    /**
     * Derives the page from a neighbouring key of the page nearest the anchor. For example,
     * prevKey 2 gives page 3. On the first page, prevKey is null, so nextKey 1 minus 1 gives page
     * 0.
     */
    override fun getRefreshKey(state: PagingState<Int, ContentReactiveMediaWrapper<*>>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContentReactiveMediaWrapper<*>> {
        // The first load has no key, so it starts at page 0.
        val page = params.key ?: 0
        return gen8SearchDataService.getPagedResults(query, page, pageSize).let { dataResult ->
            when (dataResult) {
                is DataResult.Failure -> {
                    LoadResult.Error(Exception(""))
                }

                is DataResult.Success -> {
                    val results = dataResult.result.results
                    // A short page ends paging. With pageSize 20, a page of 20 results sets
                    // nextKey to page+1, while a page of 19 sets it to null.
                    LoadResult.Page(
                        data = results,
                        prevKey = if (page == 0) null else page - 1,
                        nextKey = if (results.size >= pageSize) page + 1 else null
                    )
                }
            }
        }
    }
}
