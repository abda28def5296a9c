package app.services

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import push.platform.XmsInjectorConfig
import push.platform.XmsInjectorConfig.PlatformPolicy

/**
 * Which push platform the device offers, by the app's policy: Google's (the fallback) or
 * Huawei's (HMS, taken only on a device without Google Play services that has HMS Core).
 */
class PlayServicesAvailability(
    private val context: Context,
    private val xmsInjectorConfig: XmsInjectorConfig
) {
    /** Whether Huawei's push services are used. */
    fun isDefaultEnabled(): Boolean = when (xmsInjectorConfig.platformPolicy) {
        PlatformPolicy.FORCE_HMS -> true
        PlatformPolicy.FORCE_GMS -> false
        PlatformPolicy.AUTO -> !isGooglePlayAvailable() && isInstalled(HMS_CORE_PACKAGE)
    }

    /** Whether Google's push services (Firebase) are used. */
    fun isFallbackEnabled(): Boolean = !isDefaultEnabled()

    private fun isGooglePlayAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private const val HMS_CORE_PACKAGE = "com.huawei.hwid"
    }
}
