package app.start

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.security.ProviderInstaller
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Play services' security provider as the tests' host installs it: installed when the host reports
 * Play services (ShadowGoogleApiAvailability, set by StandInApplication), refused as missing
 * otherwise; the listener hears on the main thread, as Play services' own task answers. Named in
 * robolectric.properties.
 */
@Implements(ProviderInstaller::class)
class ShadowProviderInstaller {

    companion object {
        @Implementation
        @JvmStatic
        fun installIfNeededAsync(context: Context, listener: ProviderInstaller.ProviderInstallListener) {
            Handler(Looper.getMainLooper()).post {
                if (ShadowGoogleApiAvailability.availability == ConnectionResult.SUCCESS) listener.onProviderInstalled()
                else listener.onProviderInstallFailed(ShadowGoogleApiAvailability.availability, null)
            }
        }
    }
}
