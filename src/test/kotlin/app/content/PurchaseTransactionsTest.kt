/*
 * Runs the repository's rent, buy, play, confirm and subscription calls for one customer at a time
 * and checks what each answers. Each test builds its repositories with the private repository
 * helper and reads refusals through serverError. Results are cast straight to DataResult.Success
 * or DataResult.Failure, so an unexpected outcome fails with a cast error. Within a test the calls
 * build on one another: a rental must come before play, confirm and the purchase list. The last
 * promotion test also moves the CatalogueTestEnv clock, so every call after that step sees the
 * later time.
 */
package app.content

import android.app.Application
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import content.purchase.ContentOptionsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Renting and buying a VOD through its offers, against the transaction stand-in: the offers show
 * what the customer holds, a purchase is recorded and then allows playing, an unpaid content or an
 * SVOD content without the subscription is refused, and a promotion is used once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseTransactionsTest {

    /**
     * Each call builds a new repository whose session differs only by the customer id, which lets
     * one test compare two customers.
     */
    private fun repository(customer: String) =
        ContentOptionsRepository(CatalogueTestEnv.config(), CatalogueTestEnv.Session(customerId = customer))

    /**
     * Both casts throw when the result succeeded or the error is not a server error, so a wrong
     * outcome fails the test before appExceptionId is compared.
     */
    private fun serverError(result: DataResult<*>) = getErrorFromDataError((result as DataResult.Failure).error) as ApiError.ServerError

    @Test
    fun aRentedVodIsRecordedThenPlayableAndListedInThePurchases() = runBlocking {
        // cust-2 starts with no entitlement to this offer, as the first refusal below shows.
        val repository = repository("cust-2")
        // Not paid for: playing is refused.
        assertEquals("GAIA_NOT_ENTITLED", serverError(repository.vodPlay("offer-2003-rent-hd", "Product::2003")).appExceptionId)

        // No promotion is passed. The entitlementId of this rental is the value that play and
        // confirm must later agree on.
        val rented = repository.vodRent("offer-2003-rent-hd", "Product::2003", null) as DataResult.Success
        val entitlement = rented.result.entitlementId

        // Play now answers with the same entitlement id the rental created.
        assertEquals(entitlement, (repository.vodPlay("offer-2003-rent-hd", "Product::2003") as DataResult.Success).result.entitlementId)
        // Confirm is given that entitlement id and reports success.
        assertEquals(true, (repository.vodConfirm("offer-2003-rent-hd", "Product::2003", entitlement) as DataResult.Success).result.success)
        // The single() call requires exactly one options entry for the product. Its rent offer now
        // shows the rental as held and carries streams.
        val offer = (repository.getContentOptions("Product::2003", Universe.PROVIDER, false) as DataResult.Success).result
            .single().offers.first { it.offerId == "offer-2003-rent-hd" }
        assertTrue(offer.inRent)
        assertTrue(offer.streams.isNotEmpty())
        // cust-2's purchase list then holds this product and nothing else.
        val purchases = (repository.getVodCustomerPurchases("cust-2") as DataResult.Success).result
        assertEquals(listOf("Product::2003"), purchases.map { it.productId })
        // Renting it again while the rental runs is refused.
        assertEquals("GAIA_ALREADY_PURCHASED", serverError(repository.vodRent("offer-2003-rent-hd", "Product::2003", null)).appExceptionId)
    }

    @Test
    fun aRentedPackLetsEachOfItsMoviesBePlayed() = runBlocking {
        val repository = repository("cust-1")
        // The result is cast only to fail on a refused rental; its value is not used.
        repository.packRent("offer-9001-rent", "Product::2001", null) as DataResult.Success

        // The pack's rental allows Product::2003 and refuses Product::1002, so playing under
        // Pack::9001 depends on the movie asked for.
        assertTrue(repository.packPlay("Pack::9001", "offer-9001-rent", "Product::2003") is DataResult.Success)
        assertEquals("GAIA_NOT_ENTITLED", serverError(repository.packPlay("Pack::9001", "offer-9001-rent", "Product::1002")).appExceptionId)
    }

    @Test
    fun anSvodContentPlaysOnlyWithTheSubscription() = runBlocking {
        // cust-1 holds the SVOD_CINE subscription and cust-2 does not; the same call differs only
        // by customer.
        assertTrue(repository("cust-1").svodPlay("SVOD_CINE", "offer-svod-cine", "Product::2002") is DataResult.Success)
        assertEquals("GAIA_NOT_SUBSCRIBED", serverError(repository("cust-2").svodPlay("SVOD_CINE", "offer-svod-cine", "Product::2002")).appExceptionId)
        // cust-1's subscriptions are exactly SVOD_CINE.
        assertEquals(listOf("SVOD_CINE"), (repository("cust-1").getSvodCustomerSubscriptions() as DataResult.Success).result.map { it.id })
    }

    @Test
    fun aPromotionIsUsedOnceAndARentalEndsAfterItsDuration() = runBlocking {
        val repository = repository("cust-1")
        // The `!!` requires the offer to show a promotion before its first use.
        val promotion = (repository.getContentOptions("Product::1002", Universe.PROVIDER, false) as DataResult.Success).result
            .single().offers.first { it.offerId == "offer-1002-rent-hd" }.promotionInfos!!
        // The promotion sent with the rental is built from the offer's own promotion fields. The
        // `!!` on price and dates require the offer to provide each of them.
        val vodPromotion = ContentOptionVodPromotion(promotion.id, promotion.title, null, promotion.currentPrice!!, promotion.beginDate!!, promotion.endDate!!, null, null, 1, 1)

        assertTrue(repository.vodRent("offer-1002-rent-hd", "Product::1002", vodPromotion) is DataResult.Success)
        // The delta 0.0 makes the check on cust-1's last recorded price exact.
        assertEquals(1.99, CatalogueTestEnv.customers.purchases("cust-1").last().price, 0.0)
        val options = (repository.getContentOptions("Product::1002", Universe.PROVIDER, false) as DataResult.Success).result.single()
        // Once used, the promotion no longer appears on the offer.
        assertEquals(null, options.offers.first { it.offerId == "offer-1002-rent-hd" }.promotionInfos)

        // Two days later the rental has ended: the content is no longer playable, and the
        // promotion, already used, is refused with the error the app shows for it.
        CatalogueTestEnv.now += 2 * 86_400_000L + 1
        assertEquals("GAIA_NOT_ENTITLED", serverError(repository.vodPlay("offer-1002-rent-hd", "Product::1002")).appExceptionId)
        val again = repository.vodRent("offer-1002-rent-hd", "Product::1002", vodPromotion) as DataResult.Failure
        // This refusal is an ApiError.InvalidPromotion rather than a server error, so it is
        // checked with `is` and not through serverError.
        assertTrue(getErrorFromDataError(again.error) is ApiError.InvalidPromotion)
        // Without the promotion, renting again succeeds because the earlier rental has ended.
        assertTrue(repository.vodRent("offer-1002-rent-hd", "Product::1002", null) is DataResult.Success)
        // The new purchase is recorded with no promotion id.
        assertFalse(CatalogueTestEnv.customers.purchases("cust-1").last().promotionId != null)
    }

    @Test
    fun withoutASignedInUserNoTransactionIsSent() = runBlocking {
        // The call count taken before the attempt lets the test prove that no request was sent.
        val calls = CatalogueTestEnv.server.calls.size
        val repository = ContentOptionsRepository(CatalogueTestEnv.config(), CatalogueTestEnv.Session(signedIn = false))

        val result = repository.vodRent("offer-2001-rent-sd", "Product::2001", null) as DataResult.Failure

        // The refusal is the AbortNotAuthenticated error itself, compared by equality.
        assertEquals(ApiError.AbortNotAuthenticated, getErrorFromDataError(result.error))
        // An unchanged count means the signed-out session was refused before any request reached
        // the server.
        assertEquals(calls, CatalogueTestEnv.server.calls.size)
    }
}
