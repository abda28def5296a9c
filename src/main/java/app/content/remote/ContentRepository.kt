/*
 * Adapts a lazily created CdnContentRepository to ContentApi, turning its web-service models into
 * Content and ContentDetails through Gen8Converters and returning everything as DataResult. Most
 * methods forward one remote call, pass a Failure's error through unchanged, and on success
 * convert the items, dropping any the converter returns null for. getNextEpisode does more: it
 * reads every page of a season's episodes, may sort them by episode number, and steps to the
 * following item. If the current episode is the season's last, it orders the content's seasons by
 * sequence and fetches the first episode of the next one.
 */
package app.content.remote

import app.content.ApiError
import app.content.ContentQuery
import app.content.PagedResults
import app.content.SortOrder
import app.content.SortType
import app.content.Universe
import app.content4.CdnContentRepository
import app.gen8.convert.Gen8Converters.toContent
import app.gen8.convert.Gen8Converters.toContentDetails
import app.repository.ContentApi
import app.repository.SessionApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.ws.content.model.ContentDetailWsModel
import com.dalrera.android.tv.gen8.ws.content.model.SeasonWsModel

/**
 * @see ContentApi
 */
internal class ContentRepository(config: GaiaGen8DataServiceConfig, callback: SessionApi) : ContentApi {
    private companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ContentRepository::class.java)
    }

    /**
     * Kotlin's default lazy is synchronized, so the CdnContentRepository is built once, on the
     * first access through remote, and shared by every later call.
     */
    private val dataSource: Lazy<CdnContentRepository> = lazy { createRemote(config, callback) }
    private val remote: CdnContentRepository get() { return dataSource.value }

    private fun createRemote(config: GaiaGen8DataServiceConfig, callback: SessionApi): CdnContentRepository {
        return CdnContentRepository(
            config = config,
            callback = callback
        )
    }

    /**
     * Returns null when the detail call fails, the content has no seasons, seasonId is not among
     * them, or it is already the last. Example: seasons A(seq 2), B(seq 1), C(seq 3) sort to B, A,
     * C; with seasonId A the index is 1, below lastIndex 2, so C is returned.
     */
    private suspend fun findNextSeasonId(seasonId: String?, contentId: String): String? {
        val detailsResult = remote.getContentDetail(contentId, Universe.PROVIDER)
        if (detailsResult is DataResult.Success) {
            val seasons = detailsResult.result.seasons?.sortedWith(comparator = SeasonSequenceComparator())
            if (seasons != null) {
                val indexSeason = seasons.indexOfFirst { season -> season.id == seasonId }
                return if (indexSeason >= 0 && indexSeason < seasons.lastIndex) seasons[indexSeason + 1].id else null
            }
        }
        return null
    }

    override suspend fun getNextEpisode(
        episodeId: String?,
        seasonId: String,
        contentId: String?,
        sortOrder: SortOrder,
        sortType: SortType,
        sortEpisodes: Boolean
    ): DataResult<ContentDetails> {
        val nextEpisodeDetailsWs = run {
            // fetch every page of episodes of the season
            val episodes = ArrayList<ContentDetailWsModel>()
            var episodesGotCount = 0
            var episodesTotalCount = 0
            val pageSize = 30
            var page = 0
            // episodesGotCount grows by pageSize before each request, whether it succeeds or not.
            // With a total of 65 the loop asks for pages 0, 1 and 2 (30, 60, 90) and stops. If the
            // first request fails the total stays 0, so the loop ends after one pass. A failed
            // later page is skipped without retry.
            while (episodesGotCount == 0 || episodesGotCount < episodesTotalCount) {
                episodesGotCount += pageSize
                when (val episodesResult =
                    remote.getContentEpisodes(seasonId, page, pageSize, sortOrder, sortType)) {
                    is DataResult.Success -> {
                        episodes.addAll(episodesResult.result.content)
                        // The total reported by the latest successful page decides how many more
                        // pages are requested.
                        episodesTotalCount = episodesResult.result.count
                    }
                    is DataResult.Failure -> {}
                }
                page++
            }

            val sortedEpisodes = if (!sortEpisodes) {
                // doesn't have to sort anything so just pass through
                episodes
            } else {
                // Sorting happens only when there are at least two episodes, the first has a
                // number, and none has a null or 0 number. Otherwise the server order from
                // sortOrder and sortType is kept.
                val episodeWithoutEpisodeNumber = episodes.firstOrNull { it.episodeNumber == null || it.episodeNumber == 0 }
                val firstEpisode = episodes.firstOrNull()
                if (firstEpisode?.episodeNumber != null && episodeWithoutEpisodeNumber == null && episodes.size > 1) {
                    // everything has episodeNumber
                    episodes.sortWith(EpisodeNumberComparator())
                }
                episodes
            }

            // An episodeId that matches nothing gives a null result, which becomes the not-found
            // Failure below.
            val currentEpisode = sortedEpisodes.firstOrNull { episode -> episode.id == episodeId }
            if (currentEpisode == null) {
                null
            } else {
                // indexOf compares with equals, so it gives the position of the first episode
                // equal to the match.
                val indexEpisode = sortedEpisodes.indexOf(currentEpisode)
                // Crossing into the next season needs contentId to look up the seasons. Only one
                // item is requested there, page 0 with size 1, using the same sortOrder and
                // sortType. That episode is not sorted by number locally.
                if (indexEpisode == sortedEpisodes.lastIndex) {
                    // switch season at last episode
                    if (contentId != null) {
                        findNextSeasonId(seasonId, contentId)?.let { nextSeason ->
                            when (val episodesResult =
                                remote.getContentEpisodes(nextSeason, 0, 1, sortOrder, sortType)) {
                                is DataResult.Success -> {
                                    episodesResult.result.content.getOrNull(0)
                                }
                                is DataResult.Failure -> {
                                    null
                                }
                            }
                        }
                    } else {
                        null
                    }

                } else if (indexEpisode >= 0 && indexEpisode < sortedEpisodes.lastIndex) {
                    sortedEpisodes[indexEpisode + 1]
                } else {
                    null
                }
            }
        }

        // A missing next episode and a converter that returns null both produce the same
        // GenericError.
        return if (nextEpisodeDetailsWs != null) {
            val nextEpisodeDetails = toContentDetails(nextEpisodeDetailsWs)
            if (nextEpisodeDetails != null) {
                DataResult.Success(nextEpisodeDetails)
            } else {
                DataResult.Failure(DataError.AppError(ApiError.GenericError("getNextEpisode($episodeId) not found")))
            }
        } else {
            DataResult.Failure(DataError.AppError(ApiError.GenericError("getNextEpisode($episodeId) not found")))
        }
    }

    override suspend fun getContentSearch(
        contentId: String,
        storeId: String?,
        query: ContentQuery?
    ): DataResult<List<Content>> {
        // Fetches similar content for contentId, keeping the server order. Items that fail
        // conversion are dropped, so the list can be shorter than the server response.
        return when (val result = remote.getContentSimilar(contentId, storeId, query)) {
            is DataResult.Failure -> DataResult.Failure(error = result.error)
            is DataResult.Success -> {
                val content = ArrayList<Content>()
                result.result.forEach { contentWs ->
                    toContent(contentWs)?.let { content.add(it) }
                }
                DataResult.Success(result = content)
            }
        }
    }

    override suspend fun getPackMovies(
        packId: String, page: Int, pageSize: Int, fetchAllPages: Boolean
    ): DataResult<PagedResults<ContentDetails>> {
        // fetchAllPages is passed to the remote as given. page, size and count are copied from the
        // server, so count can differ from results.size when conversions are dropped.
        return when (val result = remote.getPackMovies(packId, page, pageSize, fetchAllPages)) {
            is DataResult.Success -> {
                DataResult.Success(
                    result = PagedResults(
                        page = result.result.page,
                        size = result.result.size,
                        count = result.result.count,
                        results = result.result.content.mapNotNull { contentDetailWsModel ->
                            toContentDetails(contentDetailWsModel)
                        })
                )
            }
            is DataResult.Failure -> {
                DataResult.Failure(result.error)
            }
        }
    }

    override suspend fun getContentDetails(
        contentId: String,
        universe: Universe,
        preview: Boolean
    ): DataResult<ContentDetails> {
        // universe and preview go straight to the remote. A detail that does not convert is
        // reported as a not-found Failure rather than a null Success.
        return when (val result = remote.getContentDetail(contentId, universe, preview)) {
            is DataResult.Failure -> DataResult.Failure(error = result.error)
            is DataResult.Success -> {
                val content = toContentDetails(result.result)
                if (content != null) {
                    DataResult.Success(result = content)
                } else {
                    DataResult.Failure(DataError.AppError(ApiError.GenericError("getContentDetails($contentId) not found")))
                }
            }
        }
    }

    override suspend fun getContentTitles(
        contentId: String, page: Int, pageSize: Int
    ): DataResult<PagedResults<ContentDetails>> {
        // Titles come from the remote's content-packs call and are converted and paged like
        // getPackMovies.
        return when (val result = remote.getContentPacks(contentId, page, pageSize)) {
            is DataResult.Failure -> {
                DataResult.Failure(error = result.error)
            }
            is DataResult.Success -> {
                DataResult.Success(
                    result = PagedResults(
                        page = result.result.page,
                        size = result.result.size,
                        count = result.result.count,
                        results = result.result.content.mapNotNull { contentDetailWsModel ->
                            toContentDetails(contentDetailWsModel)
                        })
                )
            }
        }
    }

    override suspend fun getContentEpisodes(
        seasonId: String,
        page: Int,
        pageSize: Int,
        sortOrder: SortOrder,
        sortType: SortType,
        sortEpisodes: Boolean
    ): DataResult<PagedResults<ContentDetails>> {
        // Here sortEpisodes is passed to the remote, whereas getNextEpisode calls the remote
        // without it and applies its own number sort.
        return when (val result = remote.getContentEpisodes(
            seasonId, page, pageSize, sortOrder, sortType, sortEpisodes)) {
            is DataResult.Failure -> {
                DataResult.Failure(error = result.error)
            }
            is DataResult.Success -> {
                DataResult.Success(
                    result = PagedResults(
                        page = result.result.page,
                        size = result.result.size,
                        count = result.result.count,
                        results = result.result.content.mapNotNull { contentDetailWsModel ->
                            toContentDetails(contentDetailWsModel)
                        })
                )
            }
        }
    }

    private class SeasonSequenceComparator : Comparator<SeasonWsModel> {
        /**
         * compareValues puts a null sequence before any number.
         */
        override fun compare(a: SeasonWsModel, b: SeasonWsModel): Int = compareValues(a.sequence, b.sequence)
    }

    private class EpisodeNumberComparator : Comparator<ContentDetailWsModel> {
        /**
         * compareValues puts a null episodeNumber first. getNextEpisode only sorts when every
         * episode has a non-zero number.
         */
        override fun compare(a: ContentDetailWsModel, b: ContentDetailWsModel): Int = compareValues(a.episodeNumber, b.episodeNumber)
    }
}
