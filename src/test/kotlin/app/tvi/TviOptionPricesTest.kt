/*
 * Checks how TviOptionPrices turns an offer's recurrent price into text from the app's string
 * resources, how it picks the cheapest offer of a meta option, and which request parameters
 * buildOptionParams sends for a chosen offer. The tests run on a plain Application, so no back
 * ends are started; the context serves only getString. As the assertions read it, a Recurrent
 * price holds a full price, a price for the first months, the number of those months and a lasting
 * discounted price.
 */
package app.tvi

import android.app.Application
import app.beltevio.TviOptionPrices
import com.dalrera.android.tv.tvi.model.TviImpact
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import options.R

/**
 * The prices of a TV option as the option sheet and the confirmation show them, the offer shown
 * first, and what is sent with the chosen offer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TviOptionPricesTest {

    /**
     * This is read on each use, so it is always the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Full price 14.99, a price of 0.0 for 1 month and no lasting discount: the free-first-month
     * case.
     */
    private val freeFirstMonth = TviOption.NoCommitment("OPT-CINE-FREE", "No commitment", TviPrice.Recurrent(14.99, 0.0, 1, null), false)
    /**
     * No first-month price and a lasting 9.99 against a full 14.99, on a 12-month commitment that
     * is sent as "12" below.
     */
    private val yearWithDiscount = TviOption.WithCommitment("OPT-CINE-12M", "12 months", TviPrice.Recurrent(14.99, null, 0, 9.99), 12, false)

    /**
     * Only the offers and impacts vary between tests; every other argument of the meta option is
     * fixed.
     */
    private fun metaOption(vararg options: TviOption, impacts: List<TviImpact> = emptyList()) = TviMetaOption(
        "OPT-CINE", "Cinema Premium", "Every new film", null, null, "https://cgv.example/cine.pdf",
        emptyList(), true, options.toList(), impacts, false, false,
    )

    @Test
    fun aFreeFirstMonthShowsFreeThenThePriceAfterIt() {
        assertEquals(context.getString(R.string.freeText), TviOptionPrices.formatPriceText(context, freeFirstMonth))
        // The price after the free month is written with two decimals, so 14.99 becomes "14.99".
        assertEquals(context.getString(R.string.discountedFormat, "14.99"), TviOptionPrices.formatPriceDetail(context, freeFirstMonth))
        // Nothing to cross out: the price after the free month is the full one.
        assertNull(TviOptionPrices.formatPriceLabel(context, freeFirstMonth))
        assertTrue(TviOptionPrices.hasPrice(freeFirstMonth))
    }

    @Test
    fun aPermanentDiscountCrossesOutTheFullPrice() {
        assertEquals(context.getString(R.string.priceFormat, "9.99"), TviOptionPrices.formatPriceText(context, yearWithDiscount))
        assertEquals(context.getString(R.string.priceFormat, "14.99"), TviOptionPrices.formatPriceLabel(context, yearWithDiscount))
        assertNull(TviOptionPrices.formatPriceDetail(context, yearWithDiscount))
        // Only a temporary discount earns the promotion badge.
        assertFalse(TviOptionPrices.hasPrice(yearWithDiscount))
    }

    @Test
    fun aPromotionOfSeveralMonthsShowsItsPriceThenTheLaterOne() {
        val promo = TviOption.NoCommitment("OPT-P", "Promo", TviPrice.Recurrent(12.0, 5.0, 3, 10.0), false)

        // The prices are formatted with two decimals: 5.0 becomes "5.00" and 10.0 becomes "10.00".
        // The month count 3 goes into monthsThenPriceFormat as a number.
        assertEquals(context.getString(R.string.priceFormat, "5.00"), TviOptionPrices.formatPriceText(context, promo))
        assertEquals(context.getString(R.string.monthsThenPriceFormat, 3, "10.00"), TviOptionPrices.formatPriceDetail(context, promo))
    }

    @Test
    fun theCheapestOfferIsTheOneWithTheLowestLastingPrice() {
        // A free first month does not make an offer cheaper: its price after that month counts.
        assertEquals(yearWithDiscount, TviOptionPrices.cheapestOption(metaOption(freeFirstMonth, yearWithDiscount)))
        // On equal prices the first offer listed stays.
        val same = TviOption.NoCommitment("OPT-SAME", "Same", TviPrice.Recurrent(9.99, null, 0, null), false)
        // Both offers last at 9.99, so this is a tie and the order of the offers in the meta
        // option decides.
        assertEquals(yearWithDiscount, TviOptionPrices.cheapestOption(metaOption(yearWithDiscount, same)))
    }

    @Test
    fun theChosenOfferIsSentWithItsPricesCommitmentAndImpacts() {
        val meta = metaOption(freeFirstMonth, yearWithDiscount, impacts = listOf(TviImpact.AutoTerminate("OPT-CINE-LIGHT", "Cinema Light")))

        // Prices come as plain Double text rather than two-decimal text, so 9.99 is sent as "9.99"
        // and 0.0 as "0.0".
        val year = meta.buildOptionParams(yearWithDiscount)
        assertEquals("9.99", year["option.price"])
        assertEquals("12", year["option.commitmentDuration"])
        assertEquals("1", year["option.cgv"])
        // The AutoTerminate impact puts its option code under option.autoTerminate. With no other
        // impact given, option.autoSubscribe is absent.
        assertEquals("OPT-CINE-LIGHT", year["option.autoTerminate"])
        assertFalse(year.containsKey("option.autoSubscribe"))

        val free = meta.buildOptionParams(freeFirstMonth)
        // The free first month is sent as option.firstMonthPrice beside the full 14.99, and an
        // offer without commitment sends no commitment duration.
        assertEquals("0.0", free["option.firstMonthPrice"])
        assertEquals("14.99", free["option.price"])
        assertFalse(free.containsKey("option.commitmentDuration"))
    }
}
