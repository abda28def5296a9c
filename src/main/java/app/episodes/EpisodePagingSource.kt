/*
 * Loads one season's episodes page by page for the Paging library, with each episode's purchase
 * options attached. Each load asks the content repository for one page of episodes, sorted by the
 * content type's order. It then asks the options service for the options of all episodes on that
 * page in one call. Each episode is matched to its options by id. A page key is a zero-based page
 * index, and it moves by one in each direction.
 */
package app.episodes

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.content.ContentType
import app.content.SortOrder
import app.content.SortType
import app.extension.hasDescendingOrder
import app.repository.Gen8OptionsApi
import app.settings5.ContentRepository
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory

class EpisodePagingSource(
    private val contentRepository: ContentType?,
    private val seasonId: String,
    private val pageSize: Int,
    private val gen8CacheProvider: ContentRepository,
    private val gen8TransactionDataService: Gen8OptionsApi

) : PagingSource<Int, EpisodePagedData>() {

    companion object {

        const val PAGE_LOAD_COUNT = 8
        private val LOG = LoggerFactory.getLogger(EpisodePagingSource::class.java)
    }

    /**
     * Rebuilds the key for the page nearest the anchor. If that page has prevKey 2, the refresh
     * key is 2+1 = 3. If it has no prevKey, nextKey - 1 is used instead, so a nextKey of 1 gives
     * 0.
     */
    override fun getRefreshKey(state: PagingState<Int, EpisodePagedData>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodePagedData> {
        // The first load has no key, so it starts at page 0.
        val page = params.key ?: 0

        // Unless the content type reports descending order, episodes come in ascending sequence.
        // Otherwise they come by diffusion date, latest first.
        val results = if (!contentRepository.hasDescendingOrder()) {
            gen8CacheProvider.fetchWithFilters(
                seasonId,
                page,
                pageSize,
                SortOrder.ASC,
                SortType.SEQUENCE
            )
        } else
            gen8CacheProvider.fetchWithFilters(
                seasonId,
                page,
                pageSize,
                SortOrder.DESC,
                SortType.DIFFUSION_DATE
            )

        when (results) {

            is DataResult.Success -> {
                //fetch the episode options
                val courses = results.result.results
                // The first episode's universe is used for the options request of the whole page.
                val universe = courses.firstOrNull()?.universe

                // When the first episode has no universe, the page is returned empty and no
                // options call is made. For an empty result, 0 < pageSize, so paging ends.
                if (universe == null) {
                    return LoadResult.Page(
                        data = emptyList(),
                        prevKey = if (page == 0) null else page - 1,
                        nextKey = if (courses.size < pageSize) null else page + 1,
                    )
                }

                val episodePurcheableOptions =
                    gen8TransactionDataService.getGen8ContentsOptions(
                        courses.map { it.id },
                        universe,
                        false
                    )

                // A failed options call still shows the episodes, with null options. On success
                // each episode takes the first option whose productId equals its id, or null if
                // there is none.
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

                // With pageSize 8, page 2 returning 8 episodes gives prevKey 1 and nextKey 3. If
                // it returns 5 episodes, nextKey is null and paging stops.
                return LoadResult.Page(
                    data = results,
                    prevKey = if (page == 0) null else page - 1,
                    nextKey = if (courses.size < pageSize) null else page + 1,

                )
            }

            is DataResult.Failure -> {

                // A failed episode fetch becomes an error result with an empty message, so Paging
                // shows its error state instead of a page.
                return LoadResult.Error(Exception(""))

            }
        }

    }
}
