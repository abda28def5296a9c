package app.start

import android.os.SystemClock
import androidx.mediarouter.media.MediaRouter
import app.client.ServiceLocator
import com.google.android.gms.common.ConnectionResult
import com.welvelia.android.gen8.sfr.SfrTvApplication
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
        StandInEndpoints.pointAll(this, backends.server)
        ServiceLocator.getService(this).putString("tvi", "partner_id", backends.tvi.partnerId)
        // The host has Play services: the Cast stand-in stands for their Cast framework.
        ShadowGoogleApiAvailability.availability = ConnectionResult.SUCCESS
        ServiceLocator.getService(this).putString("privacy", "source", backends.privacy.source)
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
