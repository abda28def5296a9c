package app.content

import android.app.Application
import app.content.remote.StoreRepository
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import com.dalrera.android.tv.gen8.model.Action
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The stores of the catalogue and their categories, as the VOD tab browses them, against the
 * catalogue stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreRepositoryTest {

    private fun repository(extern: Boolean = false) =
        StoreRepository(CatalogueTestEnv.context, CatalogueTestEnv.config(storesExternEnabled = extern), CatalogueTestEnv.Session())

    @Test
    fun storesAreLoadedOnceAndKeptWithTheirTvOptions() {
        val repository = repository()
        val updated = runBlocking { repository.updateStores(true) }

        assertEquals(true, (updated as DataResult.Success).result)
        // The adult store is not asked for, and every enabled type is kept.
        assertEquals(listOf("store-replay", "store-svod", "store-vod"), repository.getStoreList().map { it.id }.sorted())
        assertEquals("club-video", repository.getStoreList().first { it.id == "store-vod" }.slugifiedName)
        // A store is found from the TV option (service code) that gives access to it.
        assertEquals(listOf("store-svod"), runBlocking { repository.getStoreDetails("SVOD_CINE") }.map { it.id })
        assertEquals(emptyList<String>(), runBlocking { repository.getStoreDetails("UNKNOWN") }.map { it.id })
    }

    @Test
    fun aStoreOpensOnItsCategoriesAndACategoryOnItsContents() {
        val repository = repository()
        val categories = runBlocking { repository.refreshStore("store-vod") } as DataResult.Success

        // A category of products is a link, one of sub-categories is a category.
        assertTrue(categories.result[0] is TitledItem.Link)
        assertTrue(categories.result[1] is TitledItem.Category)
        assertEquals(listOf("Nouveautes", "Par genre"), categories.result.map { it.title })

        val genres = runBlocking { repository.getStoreOffers("cat-genres") } as DataResult.Success
        assertEquals(listOf("Aventure", "Thriller"), genres.result.map { it.title })

        val contents = runBlocking { repository.getStorePage("cat-new", 2) } as DataResult.Success
        assertEquals(listOf("Odyssee", "Nuit Blanche"), contents.result.map { it.title })
        assertTrue(contents.result.all { it.action is Action.DisplayFip })
    }

    @Test
    fun anUnknownCategoryIsAServerError() {
        val result = runBlocking { repository().getStoreOffers("cat-none") }

        val error = getErrorFromDataError((result as DataResult.Failure).error) as ApiError.ServerError
        assertEquals("GAIA_CATEGORY_NOT_FOUND", error.appExceptionId)
    }
}
