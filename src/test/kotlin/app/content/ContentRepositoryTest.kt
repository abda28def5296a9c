package app.content

import android.app.Application
import app.content.remote.ContentRepository
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The detail of a content with its seasons, episodes and packs, against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentRepositoryTest {

    private val repository = ContentRepository(CatalogueTestEnv.config(), CatalogueTestEnv.Session())

    @Test
    fun aSeriesComesWithItsSeasonsAndASeasonWithItsEpisodesInOrder() {
        val series = runBlocking { repository.getContentDetails("Product::7000", Universe.PROVIDER, false) } as DataResult.Success
        assertEquals("Les Gardiens", series.result.title)
        // Seasons keep the order the series gives them, so Saison 2 comes first.
        assertEquals(listOf("Saison 2", "Saison 1"), series.result.seasons.map { it.title })

        val episodes = runBlocking {
            repository.getContentEpisodes("Season::7100", 0, 2, SortOrder.ASC, SortType.SEQUENCE, false)
        } as DataResult.Success
        // With offset 0 and limit 2, count is the season's total of three, while results holds
        // only episodes 1 and 2.
        assertEquals(3, episodes.result.count)
        assertEquals(listOf(1, 2), episodes.result.results.map { it.episodeNumber })

        val latest = runBlocking {
            repository.getContentEpisodes("Season::7100", 0, 10, SortOrder.DESC, SortType.DIFFUSION_DATE, false)
        } as DataResult.Success
        // Sorting the same season descending by diffusion date lists all three titles, Le retour
        // first.
        assertEquals(listOf("Le retour", "La tour", "Le depart"), latest.result.results.map { it.title })
    }

    @Test
    fun theNextEpisodeFollowsInTheSeasonThenOpensTheNextSeason() {
        val next = runBlocking {
            repository.getNextEpisode("Product::7101", "Season::7100", "Product::7000", SortOrder.ASC, SortType.SEQUENCE, true)
        } as DataResult.Success
        // Within a season, the next episode is the following one by sequence: 7101 gives 7102.
        assertEquals("Product::7102", next.result.id)

        // After the last episode of season 1 comes the first of season 2 (seasons go by sequence,
        // not by the order the series lists them in).
        val afterLast = runBlocking {
            repository.getNextEpisode("Product::7103", "Season::7100", "Product::7000", SortOrder.ASC, SortType.SEQUENCE, true)
        } as DataResult.Success
        assertEquals("Product::7201", afterLast.result.id)

        // The last episode of the last season has none.
        val none = runBlocking {
            repository.getNextEpisode("Product::7201", "Season::7200", "Product::7000", SortOrder.ASC, SortType.SEQUENCE, true)
        }
        // When there is no next episode, the result is a Failure whose GenericError message names
        // the episode id.
        assertEquals("getNextEpisode(Product::7201) not found", (getErrorFromDataError((none as DataResult.Failure).error) as ApiError.GenericError).message)
    }

    @Test
    fun aMovieListsItsPacksAndAPackItsMovies() {
        val packs = runBlocking { repository.getContentTitles("Product::2001", 0, 10) } as DataResult.Success
        // For a movie, getContentTitles returns the packs that hold it, here only Pack::9001.
        assertEquals(listOf("Pack::9001"), packs.result.results.map { it.id })

        val movies = runBlocking { repository.getPackMovies("Pack::9001", 0, 10, false) } as DataResult.Success
        assertEquals(listOf("Nuit Blanche", "Odyssee"), movies.result.results.map { it.title })
    }

    @Test
    fun similarContentsCanBeKeptToTheContentsStore() {
        val all = runBlocking { repository.getContentSearch("Product::2001", null, null) } as DataResult.Success
        // Without a store filter, both related contents come back; with store-vod given for
        // Product::1001, none are left.
        assertEquals(listOf("Odyssee", "Les Cimes"), all.result.map { it.title })

        val sameStore = runBlocking { repository.getContentSearch("Product::1001", "store-vod", null) } as DataResult.Success
        assertEquals(emptyList<String>(), sameStore.result.map { it.title })
    }

    @Test
    fun aContentAskedInAnotherUniverseIsNotFound() {
        val result = runBlocking { repository.getContentDetails("Product::3001", Universe.PROVIDER, false) }

        val error = getErrorFromDataError((result as DataResult.Failure).error) as ApiError.ServerError
        // The catalogue's appExceptionId reaches the ServerError unchanged.
        assertEquals("GAIA_CONTENT_NOT_FOUND", error.appExceptionId)
    }
}
