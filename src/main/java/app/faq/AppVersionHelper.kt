package app.faq

import android.app.Activity
import android.content.pm.PackageManager
import app.base.ResourceIds
import app.legal.EventViewModel
import app.util4.getPackageInfoCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AppVersionHelper {
    private val LOG: Logger = LoggerFactory.getLogger(AppVersionHelper::class.java)

    /**
     * Formats the string resource with the application name and version and reports it.
     *
     * @param[activity]     Current [android.app.Activity].
     * @param[versionViewModel]   [EventViewModel] receiving the formatted message.
     * @param[stringResId] The string resource id to include the version in.
     */
    fun showAppVersion(activity: Activity, versionViewModel: EventViewModel, stringResId: Int) {
        // A NameNotFoundException for the app's own package yields "unknown", so reporting still
        // goes ahead.
        val version = try {
            val packageName = activity.packageName
            activity.packageManager.getPackageInfoCompat(packageName).versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            "unknown"
        }
        // The template takes two arguments in order: the application name first, then the version.
        val versionString = activity.getString(stringResId, activity.getString(ResourceIds.applicationName), version)
        // Developer info from the activity travels together with the message.
        versionViewModel.report(ActivityInfoProvider(activity), versionString)
    }
}
