package ui.line

import android.app.Activity
import app.base.BaseApplication
import app.base.ResourceIds
import app.start.Screens
import app.update.AppServicesTestEnv
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The line to use: an account with several lines, one of which ranks best, is told on the main
 * screen which line the app chose; once the user takes note, the main screen shows its tabs for
 * that line, with the line's catalogue profile (stand-ins: standin/auth.json, catalogue.json).
 * The user may then choose another of her lines from the list the more tab opens.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LineChoiceTest {

    private val app get() = RuntimeEnvironment.getApplication() as BaseApplication
    private val lines get() = app.sessionManager.lineSelectionManager

    /** Lets [main] run until it shows [text], for at most 15 s. */
    private fun awaitText(main: Activity, text: String) {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (text !in Screens.texts(main) && System.nanoTime() < end) Screens.settle(Duration.ofMillis(300))
        assertTrue(Screens.texts(main).toString(), text in Screens.texts(main))
    }

    @Test
    fun theLineTheAppChoseAmongSeveralIsToldAndThenUsed() {
        runBlocking { lines.fetchProfileData("alice@example.test", "Alice2024") }
        assertEquals(2, runBlocking { lines.getSupportedLines() }.size)
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        awaitText(main, app.getString(ResourceIds.auto_selected_line_confirm))
        // The tabs wait until the choice is taken note of.
        assertFalse(app.getString(R.string.nav_more) in Screens.texts(main))

        Screens.click(main, app.getString(ResourceIds.auto_selected_line_confirm))

        awaitText(main, app.getString(R.string.nav_more))
        assertEquals("siebel-alice-1", lines.selectedLine?.gaiaCustomerId)
        assertEquals("profile-alice", runBlocking { lines.ensureProfileId() })
    }

    @Test
    fun anActiveLineIsProposedBeforeATerminatedOne() {
        runBlocking { lines.fetchProfileData("dave@example.test", "Dave2024x") }
        val review = runBlocking { lines.loadCachedReviewResult() } as SelectedLineReviewResult.SelectBestLine
        assertTrue(review.bestLine.toString(), review.bestLine is VinciLine.VinciMobileLine)
    }

    /** Lays [main] out until it shows [text], for at most 15 s (a list's rows are composed when laid out). */
    private fun awaitLaidOut(main: Activity, text: String) {
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (text !in Screens.texts(main) && System.nanoTime() < end) Screens.laidOut(main, Duration.ofMillis(500))
        assertTrue(Screens.texts(main).toString(), text in Screens.texts(main))
    }

    @Test
    fun aLineChosenFromTheListOfHerLinesIsUsed() {
        val main = AppServicesTestEnv.startMainScreen()
        assertEquals("siebel-alice-1", lines.selectedLine?.gaiaCustomerId)
        val mobile = runBlocking { lines.getSupportedLines() }.filterIsInstance<VinciLine.VinciMobileLine>().single()
        Screens.click(main, app.getString(R.string.nav_more))
        awaitLaidOut(main, app.getString(ResourceIds.more_selected_line))
        Screens.click(main, app.getString(ResourceIds.more_selected_line))
        awaitLaidOut(main, mobile.getUiLabel(app))

        Screens.click(main, mobile.getUiLabel(app))

        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (lines.validatedLineFlow.value != mobile && System.nanoTime() < end) Screens.settle(Duration.ofMillis(300))
        assertEquals(mobile, lines.selectedLine)
        assertEquals(mobile, lines.validatedLineFlow.value)
    }
}
