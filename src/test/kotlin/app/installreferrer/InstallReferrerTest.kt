package app.installreferrer

import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The install referrer is resolved once, at the first start after the install: the installer is
 * kept and reported to the core services with the app's init, once the user gave her targeted ads
 * consent.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class InstallReferrerTest {

    @Test
    fun theFirstStartResolvesTheInstallerAndTheInitsReportIt() {
        // The user gives her consents at the first start, leaves and comes back twice: the app holds
        // them from her first return on (ConsentsAtStartTest), and its init sends the install referrer.
        AppServicesTestEnv.startMainScreen()
        repeat(2) {
            AppServicesTestEnv.leaveAndComeBack()
            Screens.settle(Duration.ofSeconds(2))
        }
        val referrers = StandInApplication.backends.coreServices.installReferrers
        LiveJobs.await("the install referrer") { Screens.settle(Duration.ofMillis(200)); referrers.isNotEmpty() }
        // Installed from a file (StandInApplication): the package installer, with no store referrer.
        assertEquals(setOf(JsonObject().apply { addProperty("source", "com.google.android.packageinstaller") }), referrers.toSet())
    }
}
