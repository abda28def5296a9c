package app.update

import app.start.Screens
import app.start.StandInApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The update check from the start: the core services' back end answers the app's init with the
 * action its version calls for; below the back end's minimum version the main screen shows the
 * update dialog with the back end's message.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class UpdateCheckTest {

    @Test
    fun `a version below the back end's minimum is told to update`() {
        val versions = StandInApplication.backends.coreServices.versions
        versions.addProperty("minimum", "2.0")
        try {
            AppServicesTestEnv.startMainScreen()
            AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { "A new version is available" in Screens.dialogTexts() } }
        } finally {
            versions.addProperty("minimum", "0.1")
        }
    }
}
