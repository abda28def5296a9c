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
