package app.offers

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.base.ResourceIds
import app.channels.LiveJobs
import app.content.Universe
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Rent a VOD through the UI: the detail screen of a movie (FipActivity) shows its rent button, which
 * opens the offer selection; confirming the recap rents it from the transaction stand-in, which
 * records the rental, and a notice gives its length; the purchases list of the "More" tab then shows the movie.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h2000dp")
class RentFromDetailTest {

    @Test
    fun aMovieRentedFromItsDetailIsRecordedAndListedInThePurchases() {
        val app = AppServicesTestEnv.signInOnLandLine()
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildContentIdArguments("Product::2003", Universe.PROVIDER))
        val detail = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        val rent = app.getString(ResourceIds.purchase_rent)
        val button = until(detail, "the rent button") { button(detail.window.decorView, rent) }
        button.performClick()

        val confirm = app.getString(ResourceIds.confirm_offer)
        until(detail, "the offer recap") { confirm.takeIf { it in Screens.texts(detail) } }
        Screens.click(detail, confirm)
        val customers = StandInApplication.backends.customers
        until(detail, "the rental") { customers.purchases("siebel-alice-1").firstOrNull() }
        assertEquals(listOf("Product::2003"), customers.purchases("siebel-alice-1").map { it.contentId })
        // The notice gives the rental's length: the offer's 48 hours (172800 s).
        val rented = app.getString(R.string.offer_rent_confirmation, app.getString(ResourceIds.hoursFormat, "48"))
        until(detail, "the rental's notice") { rented.takeIf { it in Screens.texts(detail) } }

        // The "More" tab's purchases card opens the purchases list, which shows the rented movie.
        val main = AppServicesTestEnv.startMainScreen()
        Screens.click(main, app.getString(R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))
        LiveJobs.layOutUntil(main, "[${app.getString(ResourceIds.settings_purchases)}]")
        Screens.click(main, app.getString(ResourceIds.settings_purchases))
        until(main, "the rented movie in the purchases") { "Odyssee".takeIf { it in Screens.texts(main) } }
    }

    @Test
    fun theRecapOfA4kRentalShowsItsQualityLabel() {
        val app = AppServicesTestEnv.signInOnLandLine()
        // The movie's rental is offered in 4K as well as in HD.
        val offers = StandInApplication.backends.customers.data.getAsJsonObject("offers").getAsJsonArray("Product::2003")
            .get(0).asJsonObject.getAsJsonArray("offers")
        val offer4k = offers.get(0).deepCopy().asJsonObject.apply {
            addProperty("offerId", "offer-2003-rent-4k")
            addProperty("definition", "4K")
        }
        offers.add(offer4k)
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.buildContentIdArguments("Product::2003", Universe.PROVIDER))
        val controller = Robolectric.buildActivity(FipActivity::class.java, intent).setup()
        try {
            val detail = controller.get()
            until(detail, "the rent button") { button(detail.window.decorView, app.getString(ResourceIds.purchase_rent)) }.performClick()
            until(detail, "the offer recap") { app.getString(ResourceIds.confirm_offer).takeIf { it in Screens.texts(detail) } }

            // The other versions list the 4K one; chosen, the recap names its quality with the rental's 48 hours.
            Screens.click(detail, app.getString(ResourceIds.other_versions))
            until(detail, "the 4K version") { "4K".takeIf { it in Screens.texts(detail) } }
            Screens.click(detail, "4K")
            val quality = app.getString(ResourceIds.offer_formatter_quality_name_expires, "4K", app.getString(ResourceIds.hoursFormat, "48"))
            until(detail, "the 4K recap") { quality.takeIf { it in Screens.texts(detail) } }
        } finally {
            offers.remove(offer4k)
            // Closed and settled, so that no frame of its screen is left pending for the next case.
            controller.pause().stop().destroy()
            Screens.settle(Duration.ofSeconds(1))
        }
    }

    private fun <T> until(activity: Activity, what: String, found: () -> T?): T {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < end) {
            found()?.let { return it }
            Screens.laidOut(activity, Duration.ofMillis(300))
        }
        return found() ?: error("no $what on the screen: ${Screens.texts(activity)} ${StandInApplication.backends.server.calls}")
    }

    private fun button(view: View, text: String): Button? = when {
        view.visibility != View.VISIBLE -> null
        view is Button && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }
}
