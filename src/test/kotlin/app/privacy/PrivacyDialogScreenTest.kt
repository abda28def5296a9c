package app.privacy

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.config4.ConfigHolder
import app.privacy3.PrivacyBackground
import com.dalrera.android.services.privacy.model.PrivacySession
import gen8.privacy.Gen8PrivacyTheme
import gen8.privacy.UrlClickHandler
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The consents dialog the main screen shows over the app (gen8.privacy.showPrivacyBackground, in
 * the app's privacy theme) for the selected line: its "customize" opens the consents screen, whose
 * choices are saved, against the privacy back end's stand-in ("accept all" from the start:
 * ConsentsAtStartTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class PrivacyDialogScreenTest {

    private val line = PrivacySession("0601020304", "06 01 02 03 04")

    @Before
    fun start() {
        PrivacyTestEnv.start()
        // The line selection hands the selected line's session over (LineSelectionManager).
        ConfigHolder.INSTANCE.config.syncSessions(line, listOf(line))
        val app = PrivacyTestEnv.context
        // The host of the composables under test (the main screen's activity in the app).
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    private fun ComposeUiTest.showDialog() {
        setContent {
            Gen8PrivacyTheme {
                PrivacyBackground(flowListener = null, privacyActionListener = UrlClickHandler {}, session = line, appName = "Gen8")
            }
        }
        waitFor("Accept all")
    }

    private fun ComposeUiTest.waitFor(text: String) =
        waitUntil("\"$text\" shown", 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theConsentsScreenSavesTheChoicesMade() = runComposeUiTest {
        showDialog()
        onNodeWithText("Customize").performClick()
        waitFor("Save my choices")
        onNodeWithText("Reject all").performClick()
        onNodeWithText("Save my choices").performClick()
        waitUntil("the answers", 15_000) { PrivacyTestEnv.backend.consentsOf(line.identifiant).isNotEmpty() }
        assertEquals(mapOf("STATS" to false, "PUBCIB" to false, "TRAFIC" to false), PrivacyTestEnv.backend.consentsOf(line.identifiant))
        // Saved, the screen closes.
        waitUntil("the screen closed", 15_000) { onAllNodesWithText("Save my choices").fetchSemanticsNodes().isEmpty() }
    }
}
