/*
 * Searches the catalogue by text through one Gen8Repository and checks its paged results,
 * remembered queries and suggestions. The first test clears the remembered queries first, so the
 * list it reads holds only what its own searches added.
 */
package app.content

import android.app.Application
import app.content.remote.Gen8Repository
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The text search of the catalogue with its suggestions and its history, against the catalogue
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchRepositoryTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own repository.
     */
    private val repository = Gen8Repository(CatalogueTestEnv.context, CatalogueTestEnv.config(), CatalogueTestEnv.Session())

    @Test
    fun aSearchFindsContentsAndOnlyAFruitfulOneIsRemembered() = runBlocking {
        repository.clearPagedResults()

        // Searching "odyssée" finds the title "Odyssee", so the accent does not stop the match.
        val found = repository.getPagedResults("odyssée", 0, 10, true) as DataResult.Success
        assertEquals(listOf("Odyssee"), found.result.results.map { it.title })
        assertEquals(1, found.result.count)

        // Nothing found: nothing remembered; not asked to remember: nothing either.
        val none = repository.getPagedResults("zzz", 0, 10, true) as DataResult.Success
        assertEquals(0, none.result.count)
        // With the last argument false, this search is not remembered even if it finds something.
        repository.getPagedResults("phare", 0, 10, false)

        // Of three searches, only the remembered one with a result is listed.
        assertEquals(listOf("odyssée"), (repository.getPagedPage(10) as DataResult.Success).result)
        // Removing the query answers true, and the list read next is empty.
        assertEquals(true, (repository.getPagedTitle("odyssée") as DataResult.Success).result)
        assertEquals(emptyList<String>(), (repository.getPagedPage(10) as DataResult.Success).result)
    }

    @Test
    fun suggestionsCompleteTheWordsTyped() = runBlocking {
        val suggestions = repository.getPagedCount("nu", 5) as DataResult.Success

        assertEquals(listOf("Nuit Blanche"), suggestions.result)
        // An empty prefix yields no suggestions.
        assertTrue((repository.getPagedCount("", 5) as DataResult.Success).result.isEmpty())
    }
}
