package app.offers

import android.app.Application
import android.os.Looper
import app.offer.quality.OfferType
import app.offer.quality.PurchaseMode
import app.offers.ui.Price
import app.offers.ui.selectPriceData
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import provider.SelectProviderViewModel
import java.time.Duration

/**
 * The rules the rent and buy screens rest on: the price a group of offers shows (HD offers first,
 * a promotion only while it runs, the cheapest of several), and the provider choice (only the
 * group's offers of the chosen type, one entry a provider, cheapest first).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OfferPriceRulesTest {

    private fun offer(
        provider: String,
        price: Double,
        type: PurchaseMode = PurchaseMode.RENT,
        definition: String = "HD",
        group: String = "group-1",
        catalogPrice: Double = price,
        promotionEnd: Long? = null,
    ) = OfferItemModel(
        groupId = group, offerId = "offer-$provider-$type-$definition", productId = "Product::1002", title = "Les Cimes",
        providerId = provider, providerName = "Provider $provider", offerType = type, offerContext = OfferType.VOD,
        definition = definition, currentPrice = price, catalogPrice = catalogPrice, rentalDuration = 172_800L,
        audioVersion = "VF", iconUrl = null,
        promotion = promotionEnd?.let { ContentOptionVodPromotion("promo-1", "Promo", null, price, 0L, it, null, null, null, null) },
    )

    @Test
    fun hdOffersSetThePriceAndTheCheapestOfSeveralIsShown() {
        // The SD offer is cheaper but an HD offer exists, so only HD offers count.
        assertEquals(Price.CatalogPrice(3.99), listOf(offer("a", 1.99, definition = "SD"), offer("a", 3.99)).selectPriceData())
        // Two HD prices give the lower one, as a minimum.
        assertEquals(Price.MinimumPrice(2.99, false), listOf(offer("a", 3.99), offer("b", 2.99)).selectPriceData())
        // Without HD offers every offer counts; none at all gives no price.
        assertEquals(Price.CatalogPrice(1.99), listOf(offer("a", 1.99, definition = "SD")).selectPriceData())
        assertEquals(Price.EmptyPrice, emptyList<OfferItemModel>().selectPriceData())
    }

    @Test
    fun aPromotionShowsOnlyWhileItRuns() {
        val now = System.currentTimeMillis()
        val running = offer("a", 2.99, catalogPrice = 4.99, promotionEnd = now + 60_000)
        val ended = offer("a", 2.99, catalogPrice = 4.99, promotionEnd = now - 60_000)

        assertEquals(Price.PromoPrice(2.99, 4.99), listOf(running).selectPriceData())
        assertEquals(true, listOf(running).selectPriceData().isPromo)
        // Once ended, the catalogue price is the price again.
        assertEquals(Price.CatalogPrice(4.99), listOf(ended).selectPriceData())
    }

    @Test
    fun theProviderChoiceKeepsTheGroupsOffersOfTheTypeCheapestFirst() {
        val viewModel = SelectProviderViewModel(SelectProviderViewModel.Parameters("group-1", PurchaseMode.RENT))
        viewModel.submitOffers(
            listOf(
                offer("a", 4.99),
                offer("b", 2.99),
                offer("b", 1.99, definition = "SD"),
                offer("c", 0.99, type = PurchaseMode.PURCHASE),
                offer("d", 0.49, group = "group-2"),
            )
        )
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (viewModel.uiState.value.providers.isEmpty() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }

        val providers = viewModel.uiState.value.providers
        assertEquals(listOf("b", "a"), providers.map { it.providerViewData.id })
        // Each provider shows the price of its own offers (HD first), named from its first offer.
        assertEquals(listOf(Price.CatalogPrice(2.99), Price.CatalogPrice(4.99)), providers.map { it.priceViewData })
        assertEquals("Provider b", providers.first().providerViewData.name)
    }
}
