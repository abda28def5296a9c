package app.search

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.view.View
import android.view.ViewGroup
import app.base.BaseApplication
import app.start.Screens
import com.dalrera.android.tv.authent.model.VinciLine
import app.start.StandInApplication
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.sfr.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Search the catalogue: the main screen's search tab finds the contents whose title holds the words
 * typed (here words that give no suggestion, so the results alone change the screen).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SearchScreenTest {

    @Test
    fun theSearchTabFindsAContentByAWordOfItsTitle() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val lines = app.sessionManager.lineSelectionManager
        runBlocking {
            lines.fetchProfileData("alice@example.test", "Alice2024")
            // The account has a land line and a mobile line: she picks the land line.
            lines.selectLine(lines.getSupportedLines().filterIsInstance<VinciLine.VinciLandLine>().first())
        }
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(3))

        Screens.click(main, app.getString(R.string.nav_search))
        laidOut(main, Duration.ofSeconds(2))
        // Types into the search field, as the keyboard does.
        val field = textField(root(main.window.decorView).semanticsOwner.unmergedRootSemanticsNode)
        assertTrue(Screens.texts(main).toString(), field != null)
        field!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("grande traversee"))
        laidOut(main, Duration.ofSeconds(1))
        field.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (System.nanoTime() < end && Screens.texts(main).none { "La Grande Traversee" in it }) laidOut(main, Duration.ofMillis(500))

        val texts = Screens.texts(main)
        assertTrue(texts.toString() + StandInApplication.backends.server.calls, texts.any { "La Grande Traversee" in it })
    }

    /**
     * Runs the screen for [time], laying it out as it goes: lazy lists compose their items when
     * measured, and Robolectric draws no frame that would measure them.
     */
    private fun laidOut(main: Gen8MainActivity, time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        do {
            Screens.settle(Duration.ofMillis(200))
            root(main.window.decorView).measureAndLayoutForTest()
        } while (System.nanoTime() < end)
    }

    private fun root(view: View): ViewRootForTest = (view as? ViewRootForTest)
        ?: (view as ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { root(g.getChildAt(it)) }.getOrNull() } }

    private fun textField(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsActions.SetText) != null) node else node.children.firstNotNullOfOrNull(::textField)
}
