/*
 * Scans the services declared in this app's manifest and returns an explicit Intent for the one
 * whose label resource id equals labelRes, or null when none matches or the package lookup fails.
 */
package alerting

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.util4.getPackageInfoCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Find the manifest declared service that fits the request [labelRes]
 */
object ServiceLookup {
    private val log: Logger = LoggerFactory.getLogger(ServiceLookup::class.java)

    @JvmStatic
    fun findServiceIntent(context: Context, labelRes: Int): Intent? {
        var intent: Intent? = null
        try {
            val packageInfo: PackageInfo = context.packageManager.getPackageInfoCompat(
                context.packageName,
                PackageManager.GET_SERVICES
            )
            // When several services match, the last one wins
            packageInfo.services?.forEach { serviceInfo ->
                if (serviceInfo.labelRes == labelRes) {
                    // If Class.forName throws here, the scan ends early and the method returns
                    // whatever an earlier match set, possibly null.
                    intent = Intent(context, Class.forName(serviceInfo.name))
                }
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return intent
    }
}
