package app.content

import android.app.Application
import app.content.remote.Gen8ContentRepository
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The structures of the home and replay/VOD tabs and the contents of their rails, with the
 * profile's own rails (continue watching, favourites, purchases), against the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeAnimationTest {

    private val repository = Gen8ContentRepository(CatalogueTestEnv.context, CatalogueTestEnv.config(), CatalogueTestEnv.Session())

    @Test
    fun theHomeStructureListsItsSpotsAndASpotItsContents() = runBlocking {
        // refreshMenu runs first; clearMenu then returns the home structure as a Success.
        repository.refreshMenu()
        val home = repository.clearMenu() as DataResult.Success

        assertEquals("Accueil", home.result.title)
        assertEquals(listOf(LayoutType.ONFY, LayoutType.LIVE, LayoutType.RAIL_2_3, LayoutType.RAIL_16_9), home.result.spots.map { it.layout })
        // The spot's contents are checked in order, and the spot's layout must match the RAIL_2_3
        // layout it has in the structure.
        val films = repository.getSpotContents("spot-films", false) as DataResult.Success
        assertEquals(listOf("Nuit Blanche", "Le Phare", "Odyssee"), films.result.contents.map { (it as Content).title })
        assertEquals(LayoutType.RAIL_2_3, films.result.layout)
    }

    @Test
    fun theProfilesRailsFollowItsListsAndPurchases() = runBlocking {
        val watching = repository.getSpotSize(0, 10) as DataResult.Success
        assertTrue(watching.result.contents.map { (it as Content).id }.contains("Product::1001"))

        CatalogueTestEnv.customers.addFavorite("profile-1", "Product::2003", "provider")
        val favorites = repository.getMenuIds(0, 10) as DataResult.Success
        assertTrue(favorites.result.contents.map { (it as Content).id }.contains("Product::2003"))

        // A purchase just recorded for cust-1 is expected first among getMenuSize's contents.
        CatalogueTestEnv.customers.record("cust-1", "Product::1002", "offer-1002-buy-hd", null, 0, 12.99, "tvod", null)
        val purchases = repository.getMenuSize(0, 10) as DataResult.Success
        assertEquals("Product::1002", (purchases.result.contents.first() as Content).id)
    }
}
