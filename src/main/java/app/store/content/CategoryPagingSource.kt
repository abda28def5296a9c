/*
 * Loads one category's store contents page by page for the Paging library. Keys are zero-based
 * page numbers, and each page number and the page size go to searchStores.
 */
package app.store.content

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.repository.StoreApi
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CategoryPagingSource(
    private val categoryId: String,
    private val pageSize: Int, private val storeDataService: StoreApi
) : PagingSource<Int, StoreContent>() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CategoryPagingSource::class.java)
    }

    /**
     * Picks the page to reload from the page nearest the anchor: prevKey 2 gives 3, and on the
     * first page prevKey is null, so nextKey 1 gives 0. With no anchor it returns null.
     */
    override fun getRefreshKey(state: PagingState<Int, StoreContent>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, StoreContent> {
        val page = params.key ?: 0
        // A full page means more may follow. With pageSize 20, 20 items give nextKey page+1 while
        // 15 items end paging. A failure becomes LoadResult.Error.
        return when (val result = storeDataService.searchStores(categoryId, page, pageSize)) {
            is DataResult.Success -> LoadResult.Page(
                data = result.result as List<StoreContent>,
                prevKey = if (page == 0) null else page - 1,
                nextKey = if (result.result.size >= pageSize) page + 1 else null
            )
            is DataResult.Failure -> LoadResult.Error(Exception(""))
        }
    }
}
