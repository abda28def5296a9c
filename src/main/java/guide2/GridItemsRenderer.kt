/*
 * Draws one guide grid column per paged index, using the channel and loaded programs at that index
 * and the start time as reference.
 */
package guide2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

class GridItemsRenderer(val items: LazyPagingItems<GuideViewModel.QuavaTixData>, val channels: List<Channel>, val startTime: Long, val content: (Channel, Program?) -> Unit) {
    @Composable
    fun renderCell(scope: LazyItemScope, index: Int) {
        // Indexing LazyPagingItems asks the pager to load this position and yields null until its
        // page arrives, and the column then gets no programs.
        val data: GuideViewModel.QuavaTixData? = items[index]
        val channel = if (index in channels.indices) channels[index] else null
        GridColumn(
            referenceTime = startTime,
            channel = channel,
            list = data?.programs ?: emptyList(),
            onClick = content
        )
    }
}
