/*
 * Opens the main screen and polls its laid-out texts until the continue-watching rail and the
 * watched title appear. It then clicks the rail's header and polls again until the
 * continue-watching screen's title shows. Because the looper is paused, the screen only advances
 * when Screens.laidOut runs, which is why each wait loops over it.
 */
package app.continuewatching

import app.start.Screens
import app.update.AppServicesTestEnv
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The home's continue-watching rail shows the profile's list (stand-in: standin/catalogue.json,
 * profile-alice), and its header opens the continue-watching screen listing it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ContinueWatchingTest {

    private val rail = "Reprendre la lecture"
    private val watched = "Enquete speciale"

    @Test
    fun theHomeRailShowsTheProfilesListAndOpensItsScreen() {
        val main = AppServicesTestEnv.startMainScreen()
        // Each wait gives up after 20 seconds, laying out every 300 ms, and the assertion after it
        // reports the texts seen.
        var end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (!Screens.texts(main).containsAll(listOf(rail, watched)) && System.nanoTime() < end) Screens.laidOut(main, Duration.ofMillis(300))
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).containsAll(listOf(rail, watched)))

        // The rail's header is its "see more".
        Screens.click(main, rail)
        val title = main.getString(com.welvelia.android.gen8.sfr.R.string.continue_watching_title)
        end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        // The rail's name must also be gone, which shows the home was replaced and not merely
        // covered.
        while (!(title in Screens.texts(main) && watched in Screens.texts(main) && rail !in Screens.texts(main)) && System.nanoTime() < end) {
            Screens.laidOut(main, Duration.ofMillis(300))
        }
        val texts = Screens.texts(main)
        assertTrue(texts.toString(), title in texts && watched in texts && rail !in texts)
    }
}
