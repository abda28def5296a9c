/*
 * Wraps three PackageManager lookups so that callers pass a package name and plain Int flags. The
 * matching platform overload is then chosen by SDK level.
 */
package app.util4

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo {
	// On API 33+ the flags are widened to Long for the flags wrapper. Both branches throw
	// NameNotFoundException for an unknown package.
	return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
	} else {
		@Suppress("DEPRECATION")
		getApplicationInfo(packageName, flags)
	}
}

fun PackageManager.getInstallerPackageNameCompat(packageName: String): String? {
	// From API 30 the name is read from InstallSourceInfo. A null result means no installer is
	// recorded.
	return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		getInstallSourceInfo(packageName).installingPackageName
	} else {
		@Suppress("DEPRECATION")
		getInstallerPackageName(packageName)
	}
}

/**
 * The default flags of 0 request no extra package details.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
	return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
	} else {
		@Suppress("DEPRECATION")
		getPackageInfo(packageName, flags)
	}
}
