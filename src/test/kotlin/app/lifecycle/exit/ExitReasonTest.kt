package app.lifecycle.exit

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import app.servicescore.DeviceSettingsProvider
import com.dalrera.android.services.core.CoreTestEnv
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivityManager

/**
 * The reason of the app's last exit (a crash, an ANR...) is reported to the core services as a
 * tag when the app is opened again, once for each exit, as the remote configuration allows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExitReasonTest {

    @Before
    fun startServicesCore() = CoreTestEnv.start()

    @Test
    fun theLastExitIsReportedWhenTheAppIsOpenedAgain() {
        val context = CoreTestEnv.context
        val key = context.getString(R.string.app_lifecycle_sun_key_appRestarted)
        fun reported() = CoreTestEnv.coreServices.tags.filter { it.get("key")?.asString == key }.map { it.get("value")?.asString }
        val before = reported().size

        // The app is opened and gets its remote configuration, which enables the lifecycle tags.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        CoreTestEnv.await(what = "remote configuration") {
            CoreTestEnv.io { DeviceSettingsProvider.getSettings().getConfigValue("sun_session_enable_types", null) } != null
        }

        // The app stops answering and the system ends it; the user opens it again.
        first.pause().stop()
        shadowOf(context.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(context.packageName)
                .setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(System.currentTimeMillis())
                .build()
        )
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // Tags reported within the upload throttle go with the upload worker, once the device is online.
        CoreTestEnv.await(timeoutMs = 30_000, what = "exit reason tag", detail = { CoreTestEnv.coreServices.tags }) {
            CoreTestEnv.networkUp()
            reported().size == before + 1
        }
        assertEquals("REASON_ANR", reported().last())

        // The same exit is not reported again when the app is opened once more.
        second.pause().stop()
        val uses = CoreTestEnv.coreServices.devices.values.sumOf { it.useCount }
        Robolectric.buildActivity(Activity::class.java).setup()
        CoreTestEnv.await(what = "use call") { CoreTestEnv.coreServices.devices.values.sumOf { it.useCount } > uses }
        assertEquals(before + 1, reported().size)
    }
}
