package backgroundcheck

import android.app.ActivityManager
import android.provider.Settings
import app.client.ServiceLocator
import app.start.Screens
import app.update.AppServicesTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import app.nps.NpsStrings
import java.time.Duration

/**
 * The background restriction check of the main screen: when the system restricts the app's
 * background activity, a dialog tells the user once and its button opens the app's settings.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BackgroundRestrictionTest {

    @Test
    fun `a restricted app tells the user once on the main screen and opens its settings`() {
        val app = RuntimeEnvironment.getApplication()
        // The host's system restricts the app's background activity (its battery setting).
        shadowOf(app.getSystemService(ActivityManager::class.java)).setBackgroundRestricted(true)
        val main = AppServicesTestEnv.startMainScreen()

        Screens.click(main, app.getString(NpsStrings.backgroundRestrictedSettingsButton))
        Screens.settle(Duration.ofSeconds(1))

        val settings = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:${app.packageName}", settings.dataString)
        assertFalse(app.getString(NpsStrings.backgroundRestrictedSettingsButton) in Screens.texts(main))
        assertTrue(ServiceLocator.getService(app).getBoolean("settings", "background_restricted_dialog_displayed", false))
    }
}
