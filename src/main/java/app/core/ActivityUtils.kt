/*
 * Collects stateless Android activity helpers in one singleton. They launch settings screens,
 * share choosers, custom tabs, PDF viewers, other apps or their store pages; they check
 * picture-in-picture support and permission; they toggle system bars; and they build a
 * developer-info map. Most launchers catch the exception a failed startActivity throws and then
 * either try another route or return false. openUrlOrPdf falls back to openCustomTab, and
 * openAppByPackage falls back to the store page. Several helpers cast activity.application to
 * BaseApplication, so they require that application class.
 */
package app.core

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import app.base.BaseApplication
import base.R
import app.browser.CustomTabsHelper
import app.client.ServiceLocator
import text.TextProvider
import app.display.ResourceHelper

import com.dalrera.android.services.common.api.data.Referrer
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import java.util.HashMap
import java.util.Locale

import org.slf4j.LoggerFactory

object ActivityUtils {

    private val LOG = LoggerFactory.getLogger(ActivityUtils::class.java)

    fun configureWindow(activity: AppCompatActivity) {
    }

    /**
     * Builds a new map on each call, with every value held as a string. It holds the tablet flag,
     * the lines from the line selection manager (an empty string when that returns null) and the
     * two player-mode flags from the settings provider. The "tv.login" entry is written inside the
     * TextProvider.launch block, so it is only in the map once that block has run.
     */
    fun getDeveloperInfo(activity: Activity): Map<String, String> {
        val developerModeInformationHashMap = HashMap<String, String>()

        val isTabletLayout: Boolean = ResourceHelper.isTablet(activity)
        developerModeInformationHashMap.put("common.tablet", isTabletLayout.toString())
        TextProvider.launch(activity.resources, label = activity.getString(R.string.developer_info_label)) {
            val sessionManager = (activity.application as BaseApplication).sessionManager
            developerModeInformationHashMap.put("tv.login", sessionManager.lineSelectionManager.fetchAllLines() ?: "")
        }
        val sessionManager = (activity.application as BaseApplication).sessionManager
        val systemProvider = sessionManager.settingsProvider
        developerModeInformationHashMap.put(
            "tv.video.decryptage",
            systemProvider.isPlayerModeLevel3.toString()
        )
        developerModeInformationHashMap.put(
            "tv.video.decodage",
            systemProvider.isPlayerModePlayready.toString()
        )

        return developerModeInformationHashMap

    }

    fun inspectAppTasks(appContext: Context) {
        val activityManager =
            appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appTask in activityManager.appTasks) {
            appTask.taskInfo.baseIntent.categories
        }
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a chooser. The share_text resource receives the
     * content title and the share subject as its two format arguments, in that order.
     */
    fun createShareIntent(context: Context, contentTitle: String): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject))
        shareIntent.putExtra(
            Intent.EXTRA_TEXT, context.getString(
                R.string.share_text,
                contentTitle,
                context.getString(R.string.share_subject)
            )
        )
        return Intent.createChooser(shareIntent, context.getString(R.string.share_chooser_title))
    }

    /**
     * Return true if running Android P+ and if background activity is disabled.
     */
    fun isBackgroundRestricted2(context: Context): Boolean {
        // The version guard keeps isBackgroundRestricted, which exists from API 28, off older
        // devices, and those return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (am.isBackgroundRestricted) {
                return true
            }
        }
        return false
    }

    fun isPipSupported(activity: Activity): Boolean {
        // The resource-level block wins over the device feature. Both must allow
        // picture-in-picture before this returns true.
        if (ResourceHelper.isPipBlocked(activity)) {
            return false
        }
        return (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
    }

    fun isInPipMode(activity: Activity): Boolean {
        // Reads isInPictureInPictureMode only when support is confirmed; otherwise it returns
        // false.
        return if (isPipSupported(activity)) {
            activity.isInPictureInPictureMode
        } else {
            false
        }
    }

    fun hasPictureInPicturePermission(activity: Activity): Boolean {

        // Checks the picture-in-picture app-op for this process's uid: API 29 and above use
        // unsafeCheckOpNoThrow, and API 26 to 28 use checkOpNoThrow. Any mode other than
        // MODE_ALLOWED, such as MODE_IGNORED, returns false. Below API 26 no check is made, so the
        // result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val appOpsManager = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            if (appOpsManager.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                    activity.packageName
                ) != AppOpsManager.MODE_ALLOWED
            ) {
                return false
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appOpsManager = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            if (appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                    activity.packageName
                ) != AppOpsManager.MODE_ALLOWED
            ) {
                return false
            }
        }

        return true
    }

    fun openPipSettings(activity: Activity): Boolean {
        // Opens the picture-in-picture settings for this package by its action string. Only after
        // startActivity succeeds is the "picture_in_picture_permission_displayed" flag stored
        // under "settings". An exception from either step returns false.
        try {
            val intent =
                Intent(
                    "android.settings.PICTURE_IN_PICTURE_SETTINGS",
                    Uri.parse("package:${activity.packageName}")
                )
            activity.startActivity(intent)
            ServiceLocator.getService(activity).putBoolean("settings", "picture_in_picture_permission_displayed", true)


        } catch (exception: Exception) {
            return false
        }
        return true
    }

    /**
     * On Samsung devices, return true if an accessibility service with spoken feedback is enabled.
     * Return null on other devices.
     */
    fun isSamsungAccessibilityEnabled(activity: Activity): Boolean? {
        // Lowercasing first makes the match case-insensitive even though equals is called with
        // ignoreCase false.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        if (!manufacturer.equals("samsung", false)) {
            return null // nothing to check if not samsung
        }

        // Obtain a reference to the accessibility manager
        val accessibilityManager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Only services that declare spoken feedback are listed, and any one of them makes the
        // result true.
        val enabledServices: List<AccessibilityServiceInfo> = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        return !enabledServices.isEmpty()
    }

    /**
     * Open application settings to handle permission or other system preferences.
     */
    fun openAppSettings(activity: Activity) {
        // No exception is caught here, so an ActivityNotFoundException from startActivity reaches
        // the caller.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * Open the given url with custom tabs.
     */
    fun openCustomTab(activity: Activity, url: String?) {
        // A null or empty url does nothing. The builder shows the page title and lets the URL bar
        // hide on scroll.
        if (url?.isNotEmpty() == true) {
            val builder = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setUrlBarHidingEnabled(true)
            CustomTabsHelper.openUrl(activity, url, builder)
        }
    }

    /**
     * Open the application of the given store link, or its store page.
     */
    fun openStore(activity: Activity, store: String?) {
        if (store?.isNotEmpty() == true) {
            openAppByPackage(activity, store.replace("market://details?id=", ""))
        }
    }

    /**
     * Open the url, as a Pdf file if it ends with .pdf. Try to open it on an application and if it can't
     * be opened open it with custom tabs.
     */
    fun openUrlOrPdf(activity: Activity, url: String?) {
        if (url?.isNotEmpty() == true) {
            try {
                // The ".pdf" check ignores case, so "Doc.PDF" is sent with the application/pdf
                // type. Other urls are resolved from the URI alone, and both intents carry
                // FLAG_ACTIVITY_NEW_TASK.
                val intent = if (url.endsWith(".pdf", true)) {
                    Intent(Intent.ACTION_VIEW).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setDataAndType(Uri.parse(url), "application/pdf")
                    }
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                // If no app handles the intent, or the launch throws IllegalStateException, the
                // same url opens in a custom tab. Other exceptions propagate.
                activity.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                ActivityUtils.openCustomTab(activity, url)
            } catch (exception: IllegalStateException) {
                ActivityUtils.openCustomTab(activity, url)
            }
        }
    }

    /**
     * Show all status bar and navigation system bars.
     */
    fun showSystemBars(activity: Activity?) {
        // A null activity is a no-op. The two bar types are or-ed into one mask, so both are shown
        // in a single call.
        activity?.let {
            val windowInsetsController =
                WindowInsetsControllerCompat(activity.window, activity.window.decorView.rootView)
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * Hide all status bar and navigation system bars.
     */
    fun hideSystemBars(activity: Activity?) {
        // A null activity is a no-op. With swipe behavior set, a swipe reveals the bars only
        // temporarily, and they hide again without another call here.
        activity?.let {
            val windowInsetsController =
                WindowInsetsControllerCompat(
                    activity.window,
                    activity.window.decorView.rootView
                )
            // Hide the system bars.
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())

            // Configure the behavior of the hidden system bars
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Show status bar and hide navigation bar.
     */
    fun showStatusHideNavigation(activity: Activity?) {
        // Separate show and hide calls keep the status bar visible while only the navigation bar
        // is hidden.
        activity?.let {
            val windowInsetsController =
                WindowInsetsControllerCompat(
                    activity.window,
                    activity.window.decorView.rootView
                )

            windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())

            // Configure the behavior of the hidden system bars
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    fun openVersionInfo(activity: Activity) {
        // Formats the store URL with the package name that BaseApplication reports and opens it
        // through openCustomTab.
        openCustomTab(activity, activity.getString(R.string.store_app_url, (activity.application as BaseApplication).getAppPackageName()))
    }

    fun openLicenses(activity: Activity) {
        val intent = Intent(activity, OssLicensesMenuActivity::class.java)
        // The licenses screen receives the localized licenses title as a "title" extra.
        intent.putExtra("title", activity.getString(R.string.licenses_title))
        activity.startActivity(intent)
    }

    fun openAppByPackage(activity: Activity, packageName: String) {

        // This is null when the package is not installed or has no launch activity, and control
        // then goes straight to the store page.
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)

        // Launch the app by its package name or
        // open its store page otherwise

        if (intent != null) {
            try {
                // Tags the launch intent with a cross-app referrer naming the target package.
                // After a successful start it tracks an open-app event and returns, which skips
                // the store fallback.
                with(Referrer) { intent.putReferrerExtra(
                    Referrer.CrossAppReferrer(packageName, null)
                ) }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                AnalyticsEvents.trackEvent(activity.getString(R.string.event_open_app), packageName)
                return
            } catch (exception: ActivityNotFoundException) {
                // Can't open the app, fall back to the store page
            }
        }

        // store_app_url is a format string that takes the package name, and Locale.US keeps the
        // formatting independent of the device locale. A failed store launch is swallowed, so the
        // method can end with nothing opened and no event tracked.
        val dlApp = activity.getString(R.string.store_app_url)


        val dlAppUri: String =
            String.format(Locale.US, dlApp, packageName)
        val toOpen = Intent(Intent.ACTION_VIEW, Uri.parse(dlAppUri))
        toOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(toOpen)
            AnalyticsEvents.trackEvent(activity.getString(R.string.event_open_store), packageName)
        } catch (exception: ActivityNotFoundException) {
        } catch (exception: IllegalStateException) {
        }
    }

    fun setActionBarTitle(activity: AppCompatActivity, message: CharSequence?) {
        // Without a support action bar nothing changes. Otherwise the title is replaced, a null
        // message clears it, and any subtitle is removed.
        activity.supportActionBar?.let {
            it.title = message?.toString()
            it.subtitle = null
        }
    }

}
