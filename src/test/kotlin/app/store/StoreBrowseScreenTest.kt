package app.store

import app.base.ResourceIds
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Browse a store: the main screen's "Replay & VOD" tab lists the catalogue's stores (stand-in:
 * standin/gaia.json's VOD structure, whose stores come from standin/catalogue.json), and a store opens
 * on its categories and their contents.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StoreBrowseScreenTest {

    @Test
    fun theVodTabListsTheStoresAndAStoreOpensOnItsCategories() {
        val app = AppServicesTestEnv.signInOnLandLine()
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(3))

        Screens.click(main, app.getString(R.string.nav_replay_vod))
        // The tab's second page is the VOD one, with the stores' rail.
        val vodPage = app.getString(ResourceIds.secondTabTitle)
        showing(main, vodPage)
        Screens.click(main, vodPage)
        val stores = showing(main, "Club Video")
        assertTrue(stores.toString() + StandInApplication.backends.server.calls, stores.contains("Club Video"))

        Screens.click(main, "Club Video")
        val categories = showing(main, "Nouveautes")
        assertTrue(categories.toString() + StandInApplication.backends.server.calls, "Nouveautes" in categories && categories.any { "Odyssee" in it })
    }

    /** Runs the screen until it shows [text] (10 s at most); lazy lists compose their items when laid out, which Robolectric leaves to the test. */
    private fun showing(main: Gen8MainActivity, text: String): List<String> {
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (System.nanoTime() < end && text !in Screens.texts(main)) Screens.laidOut(main, Duration.ofMillis(500))
        return Screens.texts(main)
    }
}
