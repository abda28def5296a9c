/*
 * Loads guide data page by page. An integer page key selects a slice of the channel list, and each
 * channel in that slice is paired with its cached programs for the start day. getRefreshKey maps a
 * scroll position back to the page number that load expects.
 */
package guide2

import android.text.format.DateUtils
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.quavatix.LiveEpgCache
import com.dalrera.android.tv.live.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.util.Calendar
import kotlin.math.min

class EpgPagingSource constructor(
    private val epgCacheDataService: LiveEpgCache,
    private val startTime: Long,
    private val channels: List<Channel>,
    private val pageSize: Int,
) : PagingSource<Int, GuideViewModel.QuavaTixData>() {

    /**
     * Together with the itemsBefore and itemsAfter counts, this lets the pager jump to a far
     * position instead of loading every page in between.
     */
    override val jumpingSupported: Boolean = true

    /**
     * Example: anchor position 25 with pageSize 10 refreshes page 2.
     */
    override fun getRefreshKey(state: PagingState<Int, GuideViewModel.QuavaTixData>): Int? =
        state.anchorPosition?.div(pageSize)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GuideViewModel.QuavaTixData> = withContext(Dispatchers.IO) {
        val timeStartFetchProgram = System.currentTimeMillis()
        val currentPage = params.key ?: 0

        val startIndex = pageSize * currentPage
        // Clamped so the last page may be short: with 25 channels, page 2 of size 10 covers
        // indices 20 up to 25.
        val endIndex = min(pageSize + startIndex, channels.size)
        val pageChannels = channels.subList(startIndex, endIndex)

        // Programs from midnight of the start day until 04:59 of the following day
        val result = pageChannels.map {
            GuideViewModel.QuavaTixData(
                channel = it,
                epgCacheDataService.getPrograms(
                    channel = it,
                    startDateMs = startTime.setTimeOfDay(hour = 0, minute = 0),
                    endDateMs = (startTime + DateUtils.DAY_IN_MILLIS).setTimeOfDay(hour = 4, minute = 59),
                ),
            )
        }

        LoadResult.Page(
            data = result,
            prevKey = if (currentPage == 0) null else currentPage - 1,
            nextKey = if (startIndex + pageSize < channels.size) currentPage + 1 else null,
            itemsBefore = startIndex,
            itemsAfter = channels.size - endIndex,
        )
    }

    /**
     * Keeps the date in the default time zone, replaces the time of day and zeroes the
     * milliseconds.
     */
    private fun Long.setTimeOfDay(hour: Int, minute: Int = 0, second: Int = 0): Long =
        Calendar.getInstance().apply {
            timeInMillis = this@setTimeOfDay
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    companion object {
        private val LOG = LoggerFactory.getLogger(EpgPagingSource::class.java)
    }
}
