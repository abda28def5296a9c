package app.home

import app.start.Screens
import app.update.AppServicesTestEnv
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The home tab shows the spots of the catalogue's home structure (stand-in: standin/gaia.json). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeTabTest {

    @Test
    fun homeTabShowsTheSpotsOfTheHomeStructure() {
        // Signed in, the line the app proposes confirmed, as its line screen does.
        val main = AppServicesTestEnv.startMainScreen()
        // Under Robolectric nothing draws the window, so a node added after the first layout (the
        // home feed, once loaded) is measured only when asked, as Compose's own test rule does.
        val spots = listOf("Films a ne pas manquer", "Nuit Blanche")
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (!Screens.texts(main).containsAll(spots) && System.nanoTime() < end) Screens.laidOut(main, Duration.ofMillis(300))

        val texts = Screens.texts(main)
        assertTrue(texts.toString(), texts.containsAll(spots))
    }
}
