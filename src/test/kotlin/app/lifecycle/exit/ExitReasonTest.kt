package app.lifecycle.exit

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import app.channels.LiveJobs
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowActivityManager
import java.time.Duration

/**
 * The reason of the app's last exit (a crash, an ANR...) is reported to the core services as a
 * tag when the app is opened again, once for each exit, as the remote configuration
 * (standin/coreservices.json: sun_session_enable_types) allows.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ExitReasonTest {

    private fun leave(screen: ActivityController<*>) {
        screen.pause().stop().destroy()
        Screens.settle(Duration.ofSeconds(2))
    }

    @Test
    fun theLastExitIsReportedOnceWhenTheAppIsOpenedAgain() {
        // The user gives her consents at the first start; once she has come back, the app holds her
        // line's statistics consent (ConsentsAtStartTest). The system ends the app when it stops answering.
        val main = AppServicesTestEnv.startMainScreen()
        val key = main.getString(R.string.app_lifecycle_sun_key_appRestarted)
        fun reported() = StandInApplication.backends.coreServices.tags.filter { it.get("key")?.asString == key }.map { it.get("value")?.asString }
        AppServicesTestEnv.leaveAndComeBack()
        leave(AppServicesTestEnv.mainScreen)
        shadowOf(main.application.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(main.packageName).setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(System.currentTimeMillis()).build()
        )
        // She opens it again: the exit is reported; opened once more, it is not reported again.
        val reopened = Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        LiveJobs.await("the exit reason tag") { Screens.settle(Duration.ofMillis(200)); reported().isNotEmpty() }
        leave(reopened)
        Robolectric.buildActivity(Gen8MainActivity::class.java).setup()
        Screens.settle(Duration.ofSeconds(8))
        assertEquals(listOf("REASON_ANR"), reported())
    }
}
