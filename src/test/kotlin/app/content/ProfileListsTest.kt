package app.content

import android.app.Application
import android.os.Looper
import app.content.remote.ContentRepository2
import channel.UniverseRequest
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The profile's favourites and continue-watching list: changed on the catalogue stand-in first,
 * then mirrored into the local database the screens observe.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileListsTest {

    private val repository = ContentRepository2(CatalogueTestEnv.context, CatalogueTestEnv.config(), CatalogueTestEnv.Session())

    private fun favoriteIds() = CatalogueTestEnv.customers.favorites("profile-1").map { it.get("productId").asString }

    /**
     * Registers an observer, then idles the main looper up to 500 times, about ten seconds with
     * the sleeps, until a value arrives. A null value counts as nothing yet, and null is returned
     * if nothing arrives.
     */
    private fun <T> androidx.lifecycle.LiveData<T>.current(): T? {
        var value: T? = null
        observeForever { value = it }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (value != null) break
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun aFavouriteAddedAndRemovedFollowsOnTheServerAndLocally() = runBlocking {
        assertTrue(repository.saveLocalContent("Product::2001", null, Universe.PROVIDER) is DataResult.Success)
        assertTrue("Product::2001" in favoriteIds())
        // The local copy is read only after countLocalContents has run, and it must then report
        // the id just added as true.
        repository.countLocalContents()
        assertEquals(true, repository.observeLocalContent("Product::2001", null, Universe.PROVIDER).current())

        assertTrue(repository.updateLocalContent("Product::2001", null, Universe.PROVIDER) is DataResult.Success)
        assertTrue("Product::2001" !in favoriteIds())

        // Removing it again is refused by the server.
        assertTrue(repository.updateLocalContent("Product::2001", null, Universe.PROVIDER) is DataResult.Failure)
    }

    @Test
    fun severalFavouritesAreRemovedInOneRequest() = runBlocking {
        repository.saveLocalContent("Product::2003", null, Universe.PROVIDER)
        repository.saveLocalContent("Product::1002", null, Universe.PROVIDER)

        val removed = repository.deleteLocalList(listOf(UniverseRequest("Product::2003", Universe.PROVIDER), UniverseRequest("Product::1002", Universe.PROVIDER)))

        assertTrue(removed is DataResult.Success)
        assertTrue(favoriteIds().none { it == "Product::2003" || it == "Product::1002" })
    }

    @Test
    fun theContinueWatchingListIsMirroredAndGivesTheWatchingOffset() = runBlocking {
        // getLocalContents reports true on success.
        assertEquals(true, (repository.getLocalContents() as DataResult.Success).result)

        val watched = repository.deleteLocalContent("Product::1001", null)
        // Product::1001 comes back with a watching offset of 1200, and an id not on the list gives
        // null.
        assertEquals(1200L, watched?.watchingOffset)
        // An episode is found by its id as well.
        assertEquals("Product::7000", repository.deleteLocalContent("Product::7102", null)?.seriesId)
        assertEquals(null, repository.deleteLocalContent("Product::9999", null))
    }
}
