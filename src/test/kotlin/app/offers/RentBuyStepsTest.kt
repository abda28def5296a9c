package app.offers

import android.app.Application
import android.os.Bundle
import app.navigation.SelectOfferVODNavArgs
import app.offer.quality.PurchaseMode
import app.offers.model.ContentTitleData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The steps of renting or buying a VOD follow the choices made: without a version the content
 * choice comes first, then rent or buy, then the provider, then the summary; the route carries the
 * choices, and they survive the bundle the step's screen is rebuilt from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RentBuyStepsTest {

    @Test
    fun eachChoiceLeadsToTheNextStepAndIsKept() {
        var args = SelectOfferVODNavArgs(null, null, null, ContentTitleData("Les Cimes", 1, 2))
        assertTrue(args.route, args.route.startsWith("select_offer_vod/content?"))

        args = args.copy(groupId = "group-1")
        assertTrue(args.route, args.route.startsWith("select_offer_vod/type?"))
        assertTrue(args.route, "groupId=group-1" in args.route)

        args = args.copy(offerType = PurchaseMode.PURCHASE)
        assertTrue(args.route, args.route.startsWith("select_offer_vod/provider?"))
        assertTrue(args.route, "offerType=1" in args.route)

        args = args.copy(providerId = "store-vod")
        assertTrue(args.route, args.route.startsWith("select_offer_vod/recap?"))
        assertTrue(args.route, "providerId=store-vod" in args.route && "mainTitle=Les%20Cimes" in args.route)

        val bundle = Bundle()
        args.saveToBundle(bundle)
        assertEquals(args, SelectOfferVODNavArgs.fromBundle(bundle))
    }
}
