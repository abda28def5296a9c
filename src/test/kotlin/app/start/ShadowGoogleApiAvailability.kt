package app.start

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * Play services as the tests' host reports them (Robolectric's own shadow of GoogleApiAvailability,
 * in shadows-playservices, is not served for this Robolectric version): the availability that the
 * tests' application sets (StandInApplication: present, the Cast stand-in standing for Play
 * services' Cast), missing otherwise, as on a host without them. Named in robolectric.properties.
 */
@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = availability

    companion object {
        @JvmStatic
        var availability: Int = ConnectionResult.SERVICE_MISSING

        @Resetter
        @JvmStatic
        fun reset() {
            availability = ConnectionResult.SERVICE_MISSING
        }
    }
}
