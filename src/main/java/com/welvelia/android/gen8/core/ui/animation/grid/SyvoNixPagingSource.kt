/*
 * Loads grid pages of Content through AnimationPageLoader, keyed by page index from 0. A
 * successful load returns the contents with neighbouring page keys, and for Spot also stores the
 * returned layout on the shared type object. A failed load becomes an error result.
 */
package com.welvelia.android.gen8.core.ui.animation.grid

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.extension.AnimationPageLoader
import app.repository.MenuApi
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory

/**
 * Handle [PagingSource] for handling pagination on [SyvoNixPagingDataType] elements
 */
class SyvoNixPagingSource(private val type: SyvoNixPagingDataType, private val gen8AnimationDataService: MenuApi, private val pageSize: Int): PagingSource<Int, Content>() {

    /**
     * @see PagingSource.getRefreshKey
     */
    override fun getRefreshKey(state: PagingState<Int, Content>): Int? {
        // Uses the page nearest the anchor, taking prevKey plus 1 or else nextKey minus 1, so a
        // prevKey of 2 gives page 3.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1) ?:
            state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    /**
     * @see PagingSource.load
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Content> {
        // A null key marks the first load, which starts at page 0.
        val index = params.key ?: 0
        return AnimationPageLoader.loadPage(gen8AnimationDataService, type, index, pageSize).let {
            when(it) {
                is DataResult.Success -> {
                    (type as? SyvoNixPagingDataType.Spot)?.layout = it.result.layout
                    val contents = it.result.contents
                    // A short page ends paging; with pageSize 20 at index 3, 20 items give keys 2
                    // and 4, while 19 items give 2 and null.
                    LoadResult.Page(contents, if(index == 0) null else index - 1, if(contents.size >= pageSize) index + 1 else null)
                }
                is DataResult.Failure -> LoadResult.Error(Exception(""))
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SyvoNixPagingSource::class.java)
    }
}
