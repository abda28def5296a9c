package app.start

import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import androidx.mediarouter.media.MediaRouter
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.client.ServiceLocator
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.welvelia.android.gen8.sfr.SfrTvApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInBackends
import standin.StandInEndpoints

/**
 * The application of the tests (src/test/resources/robolectric.properties): the stand-in back ends
 * on loopback, the app's endpoint settings pointed at them, then the app's own start
 * (SfrTvApplication.onCreate), so every test runs the app as it starts, without network.
 */
class StandInApplication : SfrTvApplication() {

    override fun onCreate() {
        // The host's clock reads today's date, as a device's does (Robolectric's starts near zero).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // As on a phone, the app's process is named after its package (Robolectric leaves the name
        // out) and its mobile network is validated (Robolectric's is not): WorkManager runs the app's
        // work in its main process, and work that needs the network once it is there. The system
        // knows who installed the app (Robolectric knows none): the package installer, from a file.
        applicationInfo.processName = packageName
        shadowOf(packageManager).setInstallSourceInfo(packageName, "com.google.android.packageinstaller", "com.google.android.packageinstaller")
        val connectivity = getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { caps ->
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(caps).addCapability(it) }
        })
        // The app's settings store (ServiceLocator, a singleton) would keep the first test's application
        // and its settings: it starts afresh with this one, as on a new install.
        (ServiceLocator::class.java.getDeclaredField("services").apply { isAccessible = true }.get(ServiceLocator) as MutableList<*>).clear()
        StandInEndpoints.pointAll(this, backends.server)
        ServiceLocator.getService(this).putString("tvi", "partner_id", backends.tvi.partnerId)
        // The host has Play services: the Cast stand-in stands for their Cast framework, whose
        // devices run the receiver application that the app's settings name.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SUCCESS
        ServiceLocator.getService(this).putString("cast", "receiver_application_id", CastContext.RECEIVER_APPLICATION_ID)
        ServiceLocator.getService(this).putString("privacy", "source", backends.privacy.source)
        // The platform creates the manifest's providers before the application's onCreate; Robolectric
        // only on first use: androidx.startup's, which starts the process lifecycle, is created here.
        // Robolectric makes a new application for each test, while the process lifecycle and
        // androidx.startup's initializer (singletons) outlive it: they start afresh, as in a new process.
        val process = ProcessLifecycleOwner.get()
        fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("registry").set(process, LifecycleRegistry(process))
        listOf("startedCounter", "resumedCounter").forEach { field(it).setInt(process, 0) }
        listOf("pauseSent", "stopSent").forEach { field(it).setBoolean(process, true) }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        InitializationProvider().attachInfo(this, packageManager.getProviderInfo(ComponentName(this, InitializationProvider::class.java), 0))
        super.onCreate()
    }

    /**
     * Robolectric ends the application after each test: the media router, process-wide, ends with
     * it (its platform router is reset with the test's state, so a router kept across tests fails).
     */
    override fun onTerminate() {
        MediaRouter.resetGlobalRouter()
        super.onTerminate()
    }

    companion object {
        /** One set of stand-in back ends for the tests of a sandbox, started on first use. */
        val backends: StandInBackends by lazy { StandInBackends().start() }
    }
}
