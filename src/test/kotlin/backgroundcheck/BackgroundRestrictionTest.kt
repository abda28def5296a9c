package backgroundcheck

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import androidx.activity.ComponentActivity
import android.content.ComponentName
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.client.ServiceLocator
import app.update.AppServicesTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The background restriction check of the main screen: when the system restricts the app's
 * background activity, a dialog tells the user once and its button opens the app's settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackgroundRestrictionTest {

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a restricted app tells the user once and opens its settings`() {
        AppServicesTestEnv.start()
        val app = RuntimeEnvironment.getApplication()
        // The host of the composable under test (the main screen's activity in the app).
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        runComposeUiTest { check(app) }
    }

    @OptIn(ExperimentalTestApi::class)
    private fun ComposeUiTest.check(app: android.app.Application) {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setBackgroundRestricted(true)

        setContent { BackgroundRestrictedCheck() }
        onNodeWithText("Background activity").assertExists()
        onNodeWithText("Open settings").performClick()

        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        onNodeWithText("Background activity").assertDoesNotExist()
        assertTrue(ServiceLocator.getService(app).getBoolean("settings", "background_restricted_dialog_displayed", false))
    }
}
