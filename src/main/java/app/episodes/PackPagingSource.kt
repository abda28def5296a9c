/*
 * Pages through the movies of one pack for the Paging library, attaching each movie's purchase
 * options. Each load fetches one page for packId from the content service. It then asks the
 * options service for the options of all items on that page in one call. Results are matched by id
 * into EpisodePagedData. Page keys are zero-based indexes that move by one.
 */
package app.episodes

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.repository.ContentApi
import app.repository.Gen8OptionsApi
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory

class PackPagingSource(
    private val packId: String,
    private val pageSize: Int,
    private val gen8ContentDataService: ContentApi,
    private val gen8TransactionDataService: Gen8OptionsApi

) : PagingSource<Int, EpisodePagedData>() {

    companion object {

        const val PAGE_LOAD_COUNT = 8
        private val LOG = LoggerFactory.getLogger(PackPagingSource::class.java)
    }

    /**
     * For an anchor page with prevKey 4, the refresh key is 5. With no prevKey, nextKey - 1 is
     * used.
     */
    override fun getRefreshKey(state: PagingState<Int, EpisodePagedData>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodePagedData> {
        // A missing key means the first page, index 0.
        val page = params.key ?: 0
        val results = gen8ContentDataService.getPackMovies(packId, page, pageSize)

        when (results) {

            is DataResult.Success -> {
                //fetch the episode options
                val courses = results.result.results
                // The options request for the whole page uses the first item's universe.
                val universe = courses.firstOrNull()?.universe

                // An empty page, or a first item with no universe, returns no data and makes no
                // options call. An empty result also ends paging.
                if (universe == null) {
                    return LoadResult.Page(
                        data = emptyList(),
                        prevKey = if (page == 0) null else page - 1,
                        nextKey = if (courses.size < pageSize) null else page + 1,
                    )
                }
                val episodePurcheableOptions = gen8TransactionDataService.getGen8ContentsOptions(
                    courses.map { it.id },
                    universe,
                    false
                )

                // If the options call fails, the items are kept with null options. On success each
                // item takes the first option with a matching productId.
                val results = when (episodePurcheableOptions) {
                    is DataResult.Failure -> {
                        courses.map { EpisodePagedData(episode = it, genContentOption = null) }
                    }
                    is DataResult.Success -> {
                        courses.map { episode ->
                            episodePurcheableOptions.result.firstOrNull { it.productId == episode.id }
                                .let { options ->
                                    EpisodePagedData(
                                        episode = episode,
                                        genContentOption = options?.gen8ContentOptions
                                    )
                                }
                        }
                    }
                }
                // With pageSize 8, page 0 returning 8 items gives prevKey null and nextKey 1.
                // Returning 3 items gives nextKey null.
                return LoadResult.Page(
                    data = results,
                    prevKey = if (page == 0) null else page - 1,
                    nextKey = if (courses.size < pageSize) null else page + 1,

                )
            }
            is DataResult.Failure -> {

                // A failed pack fetch is reported as a load error with an empty message.
                return LoadResult.Error(Exception(""))
            }
        }
    }
}
