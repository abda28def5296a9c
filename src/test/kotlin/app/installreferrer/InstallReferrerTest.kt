package app.installreferrer

import android.app.Application
import app.client.ServiceLocator
import app.config2.ReportListener
import app.referrer.InstallReferrerCallback
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.CoreTestEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The install referrer is resolved once, at the first start after the install: the installer is
 * reported and kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallReferrerTest {

    @Test
    fun theInstallerIsReportedOnceAndKept() {
        val events = CopyOnWriteArrayList<Event>()
        val callback = object : InstallReferrerCallback {
            override val reportListener = object : ReportListener {
                override fun onEvent(event: Event) {
                    events += event
                }
            }
        }
        // Installed by the system's package installer (not from the store).
        shadowOf(CoreTestEnv.context.packageManager)
            .setInstallSourceInfo(CoreTestEnv.context.packageName, "com.android.packageinstaller", "com.android.packageinstaller")
        // The settings store is one per process: forget what an earlier test's app start resolved.
        ServiceLocator.getService(CoreTestEnv.context).let { store -> listOf("installer", "url", "version").forEach { store.remove("install_referrer", it) } }
        // The tracker the app's InstallReferrer2 holds (that one is built once per process, by the first app start).
        val tracker = InstallReferrerTracker(CoreTestEnv.context, callback)

        // Not installed from the store: the installer is kept, with no referrer url.
        val referrer = runBlocking(Dispatchers.IO) { tracker.getInstallReferrer() }
        assertEquals("com.android.packageinstaller" to null, referrer.source to referrer.detail)
        CoreTestEnv.await(what = "install event") { events.any { it.key == "com.android.packageinstaller" } }
        val event = events.single { it.key == "com.android.packageinstaller" }
        assertEquals("com.android.packageinstaller", event.kvStore["initiating_package_name"])

        // Resolved once: asking again reports nothing more.
        val reported = events.size
        assertEquals(referrer, runBlocking(Dispatchers.IO) { tracker.getInstallReferrer() })
        assertEquals(reported, events.size)
    }
}
