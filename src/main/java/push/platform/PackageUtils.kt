package push.platform

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Only companion functions are defined, so callers use PackageUtils.getAppVersion(...) without an
 * instance.
 */
abstract class PackageUtils {

    companion object {

        private val logger = org.slf4j.LoggerFactory.getLogger(PackageUtils::class.java)

        /**
         * Example: a version name "4.2.0 (build 7)" yields "4.2.0". Null is returned when package
         * info is not found.
         */
        fun getAppVersion(context: Context, packageName: String): String? {
            try {
                // API 33 and above needs the flags overload. Both branches ask for flags 0, so no
                // extra package data is loaded.
                val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(packageName, 0)
                }.versionName

                // Keeps only the first space-separated part
                return version?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0)
            } catch (e: PackageManager.NameNotFoundException) {
                // ignored, null is returned
            }
            return null
        }

        /**
         * Returns the first install time of the package as a millis timestamp.
         * Returns null if package is not installed.
         */
        fun getFirstInstallTime(context: Context, packageName: String): Long? {
            // NoSuchFieldError is also swallowed here, so every caught failure yields null, never
            // an exception.
            try {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(packageName, 0)
                }.firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                // ignored, null is returned
            } catch (e: NoSuchFieldError) {
                // ignored, null is returned
            }
            return null
        }
    }

}
