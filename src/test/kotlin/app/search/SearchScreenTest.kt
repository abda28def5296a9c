/*
 * Signs in through the land-line environment, starts the main activity and taps the search tab by
 * its label. It finds the search field by its SetText action, fills it and submits it with its IME
 * action. It then lays the screen out in 500 ms steps until the expected title shows or 10 s pass.
 */
package app.search

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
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
 * Search the catalogue: the main screen's search tab finds the contents whose title holds the words
 * typed (here words that give no suggestion, so the results alone change the screen).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SearchScreenTest {

    @Test
    fun theSearchTabFindsAContentByAWordOfItsTitle() {
        val app = AppServicesTestEnv.signInOnLandLine()
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(3))

        Screens.click(main, app.getString(R.string.nav_search))
        Screens.laidOut(main, Duration.ofSeconds(2))
        // Types into the search field, as the keyboard does.
        val field = textField(Screens.roots(main).first().semanticsOwner.unmergedRootSemanticsNode)
        assertTrue(Screens.texts(main).toString(), field != null)
        field!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("grande traversee"))
        Screens.laidOut(main, Duration.ofSeconds(1))
        // With getOrNull, a field without an IME action passes; the text change alone then drives
        // the search.
        field.config.getOrNull(SemanticsActions.OnImeAction)?.action?.invoke()
        val end = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        // The loop uses laidOut rather than settle so the lazy result list composes its items and
        // their texts appear.
        while (System.nanoTime() < end && Screens.texts(main).none { "La Grande Traversee" in it }) Screens.laidOut(main, Duration.ofMillis(500))

        val texts = Screens.texts(main)
        assertTrue(texts.toString() + StandInApplication.backends.server.calls, texts.any { "La Grande Traversee" in it })
    }

    /**
     * Searches in preorder, so a node with SetText wins over its descendants; returns null when no
     * node in the tree has the action.
     */
    private fun textField(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsActions.SetText) != null) node else node.children.firstNotNullOfOrNull(::textField)
}
