/*
 * Opens a URL in a Custom Tab, pinning the tab intent to a package that both handles the URL and
 * exposes the Custom Tabs service. openUrl asks findChromePackage for such a package; when none is
 * found it tries Chrome by name, then a plain view intent, and its Boolean result tells whether
 * anything was launched.
 */
package app.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class CustomTabsHelper {
    companion object {
        // Picks a package that handles the URL and supports Custom Tabs, preferring Chrome.
        private fun findChromePackage(context: Context, uri: String): String? {
            // Holds the first package found with Custom Tabs support; later matches never replace
            // it, because the assignment below runs only while this is null or already Chrome, and
            // the loop has already stopped in the Chrome case.
            var defaultViewHandlerPackageName: String? = null
            // Flags 0 applies no filter, so every activity able to view the URL is checked, in the
            // order the package manager returns them.
            val activities = context.packageManager.queryIntentActivities(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uri)
                ), 0
            )

            for (info in activities) {
                val serviceIntent = Intent()
                // A package counts only if it resolves a service for this action, which is how
                // Custom Tabs providers make themselves known.
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                if (context.packageManager.resolveService(serviceIntent, 0) != null) {
                    if ((defaultViewHandlerPackageName == null) || defaultViewHandlerPackageName.equals(
                            GOOGLE_CHROME_PACKAGE
                        )
                    ) {
                        defaultViewHandlerPackageName = info.activityInfo.packageName
                    }
                    // Example: for the list [Chrome, X], Chrome is kept and the loop stops; for
                    // [X, Chrome], X is kept and Chrome is never chosen.
                    if (defaultViewHandlerPackageName.equals(GOOGLE_CHROME_PACKAGE)) {
                        break
                    }
                }
            }

            // Null when no activity for the URL supports Custom Tabs, including when nothing can
            // view the URL at all.
            return defaultViewHandlerPackageName
        }

        fun openUrl(
            activity: Activity,
            uri: String,
            builder: CustomTabsIntent.Builder?
        ): Boolean {
            // A null builder yields a tab with default settings.
            val customTabsIntent = (builder ?: CustomTabsIntent.Builder()).build()
            var error = false

            findChromePackage(activity, uri)?.also {
                customTabsIntent.intent.setPackage(it)
                customTabsIntent.launchUrl(activity, Uri.parse(uri))
            } ?: run {
                // This chain runs only when no supporting package was found; a launch in the
                // branch above is not wrapped in this try.
                try {
                    // Chrome is tried by name; if it is not installed, launchUrl throws
                    // ActivityNotFoundException and the plain view intent below is used instead.
                    customTabsIntent.intent.setPackage(GOOGLE_CHROME_PACKAGE)
                    customTabsIntent.launchUrl(activity, Uri.parse(uri))
                } catch (e: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                        // NEW_TASK lets the view intent open the handling app in a task of its
                        // own.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    try {
                        ContextCompat.startActivity(activity, intent, null)
                    } catch (e: ActivityNotFoundException) {
                        // Reached only when nothing on the device can view the URL, which makes
                        // openUrl return false.
                        error = true
                    }
                }
            }

            return !error
        }

        private const val GOOGLE_CHROME_PACKAGE = "com.android.chrome"

        private val LOG: Logger = LoggerFactory.getLogger(CustomTabsHelper::class.java)
    }
}
