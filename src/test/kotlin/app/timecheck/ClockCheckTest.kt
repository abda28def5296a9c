package app.timecheck

import app.nps.NpsStrings
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The device clock check from the start: the core services' back end answers the app's init with
 * its time; a device clock two hours off it (beyond the remote setting checkTimeRange, 1800 s)
 * shows the clock dialog over the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ClockCheckTest {

    @Test
    fun `a device clock two hours off the back end's is told to the user`() {
        val backend = StandInApplication.backends.coreServices
        backend.clockAheadMs = Duration.ofHours(2).toMillis()
        try {
            AppServicesTestEnv.startMainScreen()
            val title = RuntimeEnvironment.getApplication().getString(NpsStrings.checkTimeTitle)
            AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { title in Screens.dialogTexts() } }
        } finally {
            backend.clockAheadMs = 0
        }
    }
}
