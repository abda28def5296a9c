/*
 * Feeds continue-watching content from the menu API into the Paging library, with the page index
 * as the key. Each load passes the index and pageSize to getSpotSize. A success becomes a page
 * with neighbour keys, and any failure becomes a LoadResult.Error with an empty message. The
 * refresh key is rebuilt from the page nearest the scroll anchor.
 */
package app.continuewatching.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.content.SpotContents
import app.repository.MenuApi
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory

class ContinueWatchingPagingSource(
    private val gen8AnimationDataService: MenuApi,
    private val pageSize: Int
) : PagingSource<Int, Content>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ContinueWatchingPagingSource::class.java)
    }

    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        // Recovers the anchor page's own index as prevKey + 1, or as nextKey - 1 on the first
        // page; for example, prevKey 2 gives 3. Without an anchor the key is null.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        val pageIndex = params.key ?: 0
        return when (val response = fetchAnimations(pageIndex, pageSize)) {
            is DataResult.Success -> {
                val list = response.result.contents
                // Page 0 has no previous key, and a short page ends the list; for example, 7 items
                // with pageSize 20 give a null nextKey.
                LoadResult.Page(
                    list,
                    if (pageIndex == 0) null else pageIndex - 1,
                    if (list.size < pageSize) null else (pageIndex + 1)
                )
            }
            is DataResult.Failure -> LoadResult.Error(Exception(""))
        }
    }

    private suspend fun fetchAnimations(startPosition: Int, loadSize: Int) = gen8AnimationDataService.getSpotSize(startPosition, loadSize)
}
