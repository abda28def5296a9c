package app.core

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Utility class to check Google Play Services availability.
 */
object PlayServicesChecker {

    /**
     * LOG is never read in this object.
     */
    private val LOG = org.slf4j.LoggerFactory.getLogger(PlayServicesChecker::class.java)

    /**
     * Checks if Google Play Services is available and up to date.
     *
     * @param context Application context
     * @return true if Play Services is available, false otherwise
     */
    fun isPlayServicesAvailable(context: Context): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(context)

        // Any code other than SUCCESS returns false, including the codes for a disabled or
        // outdated install.
        val isAvailable = resultCode == ConnectionResult.SUCCESS

        return isAvailable
    }
}
