/*
 * Loads contents by page index. Key n asks MenuApi.getMenuIds for page n with pageSize items.
 * getRefreshKey picks the page to reload from the position the user is viewing. A short page marks
 * the end of the list, and a failed request becomes a load error.
 */
package favorites

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import org.slf4j.LoggerFactory
import app.content.SpotContents
import app.repository.MenuApi
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content

/**
 * Paging source loading the contents page by page.
 *
 * @property gen8AnimationDataService data model
 * @property pageSize number of contents requested per page
 */
class FavoritesPagingSource(
    private val gen8AnimationDataService: MenuApi,
    private val pageSize: Int
) : PagingSource<Int, Content>() {
    companion object {
        private val LOG = LoggerFactory.getLogger(FavoritesPagingSource::class.java)
    }

    private suspend fun fetchPage(key: Int, pageSize: Int): DataResult<SpotContents> {
        return gen8AnimationDataService.getMenuIds(key, pageSize)
    }

    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        return state.anchorPosition?.let {
            // Recovers the key of the page nearest the anchor: a prevKey of 2 plus one and a
            // nextKey of 4 minus one both give 3. The result is null when there is no anchor or no
            // page, and the reload then starts at 0.
            state.closestPageToPosition(it)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(it)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        // On the first load the key is null, so loading starts at page 0.
        val offset = params.key ?: 0

        // nextKey exists only while pages come back full. With pageSize 20, page 2 returning 20
        // items leads on to page 3, while 7 items ends paging. prevKey is null at page 0. A
        // Failure reaches the pager as an error carrying an empty message.
        return when (val response = fetchPage(offset, pageSize)) {
            is DataResult.Success -> LoadResult.Page(
                data = response.result.contents,
                prevKey = if (offset == 0) null else offset.dec(),
                nextKey = if (response.result.contents.size >= pageSize) offset.inc() else null,
            )
            is DataResult.Failure -> LoadResult.Error(Exception(""))
        }
    }
}
