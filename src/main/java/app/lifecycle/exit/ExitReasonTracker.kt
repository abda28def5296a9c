/*
 * Tracks an app session through the activity lifecycle callbacks inherited from ActivityCounter,
 * and does nothing unless ConsentChecks.check passes. The first activity created while no session
 * is open supplies a referrer from its launch intent; the referrer's extras are then stripped, and
 * an exit-reason check and a device-identifier comparison start in the background. When an
 * activity starts, app info and the session start are reported on the disk IO executor. If the
 * intent is not ignored, sessionStarted is set and the pending referrer goes to the session
 * manager on the main thread. When the started count falls to zero, the session is closed and the
 * flag cleared.
 */
package app.lifecycle.exit

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import app.activity.ActivityCounter
import app.client.ClientConfig
import app.common.IntentChecks
import support.ConsentChecks
import app.crypto2.DeviceInfo2
import app.servicescore.R
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.common.api.data.Trigger
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Subclass of ActivityCounter; startedCount and resumedCount are read only after the matching
 * super call, so they already reflect the current callback.
 */
open class ExitReasonTracker (
        dalreraApplicationSettingsParam: ClientConfig,
        repositoryInjectorParam: ServicesRepositoryInjector
) : ActivityCounter() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ExitReasonTracker::class.java)
    }

    private val settings: ClientConfig = dalreraApplicationSettingsParam
    private val repositoryInjector: ServicesRepositoryInjector = repositoryInjectorParam

    /**
     * Timestamp of the last exit record this instance reported. checkLastExitReason compares
     * against it, so the same record is not sent twice.
     */
    open var lastExitTimestamp: Long = 0
    /**
     * Set in onActivityStarted and cleared in onActivityStopped once no activity is started. It
     * gates both create and start handling, so referrer capture runs only at the beginning of a
     * session.
     */
    open var sessionStarted: Boolean = false
    /**
     * Written in onActivityCreated, then read and cleared in processReferrer, so each captured
     * referrer is handed over at most once.
     */
    private var pendingReferrer: Referrer? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        if (!sessionStarted) {
            // getIntent may return null, and a null intent skips referrer capture together with
            // the exit and identifier checks scheduled below.
            if (ConsentChecks.check(activity.applicationContext) && activity.intent != null) {
                val intent = activity.intent

                // A trigger bundle takes precedence, then a referrer stored in the extras, then
                // the intent's data string.
                val trigger = if (intent.hasExtra("t_bkb_t")) Trigger.importFromExternalBundle(intent.getBundleExtra("t_bkb_t")) else null
                trigger?.let {
                    pendingReferrer = Referrer.createFromTrigger(it)
                } ?: run {
                    // The with(Referrer) block brings the intent extension functions declared on
                    // Referrer's companion into scope.
                    pendingReferrer = with(Referrer) { intent.getReferrerFromBundleExtra() } ?: run {
                        intent.dataString?.let {
                            // A data string starting with either https prefix is labelled "sun",
                            // and any other data string is labelled "unknown". An empty data
                            // string produces no referrer at all.
                            if (it.isNotEmpty()) Referrer.UniversalLinkReferrer(
                                when {
                                    it.startsWith("https://u.") || it.startsWith("https://qlf-u.") -> "sun"
                                    else -> "unknown"
                                }, it)
                            else null
                        }
                    }
                }

                // The extras are removed after being read, so later reads of this same intent no
                // longer find a referrer or a trigger.
                with(Referrer) { intent.removeReferrerExtra() }
                intent.removeExtra("t_bkb_t")
                // Both calls return at once: the exit check runs on the disk IO executor, and the
                // identifier comparison runs in a coroutine on Dispatchers.IO.
                scheduleExitInfoCheck(activity.applicationContext)
                reportChangedIdentifier(activity.applicationContext)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        val countResumed = resumedCount
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        val countStarted = startedCount

        if (!sessionStarted) {
            if (ConsentChecks.check(activity.applicationContext)) {

                try {
                    // The try only catches failures thrown while handing the task to the executor.
                    // Exceptions inside the task happen on the executor thread and are not caught
                    // here.
                    settings.appExecutors.getDiskIO().execute {
                        repositoryInjector.statsReporter.reportApplicationInfo()
                        repositoryInjector.wsRepository.onActivityLaunched()
                        repositoryInjector.serviceCenter.reportSessionStart(true)
                    }
                } catch (error: Throwable) {
                    // scheduling failures are ignored
                }

                // The session is marked started only for a missing intent or one that IntentChecks
                // does not ignore. After an ignored intent, the next started activity repeats the
                // reports and the referrer processing.
                if (activity.intent == null || !IntentChecks.isIgnored(activity.intent)) {
                    sessionStarted = true
                    processReferrer(activity)
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)

        // startedCount is read after super, so zero means the last started activity has just
        // stopped. Clearing the flag makes the next start open a new session.
        if (this.startedCount == 0) {
            if (ConsentChecks.check(activity.applicationContext)) {
                sessionStarted = false
                repositoryInjector.serviceCenter.closeSession()

                activity.intent
            }
        }
    }

    /**
     * Compares the stored device id with the value from loadSpoofedId on the IO dispatcher. An
     * event carrying both values is sent only when the loaded id is non-null and differs from the
     * stored one.
     */
    private fun reportChangedIdentifier(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                val previousId = DeviceInfo2.getDeviceId(context)
                val newId = DeviceInfo2.loadSpoofedId(context)
                if (newId != null && previousId != newId) {
                    repositoryInjector.serviceCenter.onEvent(Event.newBuilder()
                            .type(context.getString(R.string.app_lifecycle_sun_target))
                            .key(context.getString(R.string.app_lifecycle_sun_key_deviceIdentifier))
                            .addToKvStore(context.getString(R.string.app_lifecycle_sun_kv_oldIdentifier), previousId)
                            .addToKvStore(context.getString(R.string.app_lifecycle_sun_kv_newIdentifier), newId)
                            .build())
                }
            }
    }

    private fun scheduleExitInfoCheck(context: Context) {
        try {
            // getHistoricalProcessExitReasons exists only from API 30 (R), so on older devices
            // nothing is scheduled.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                settings.appExecutors.getDiskIO().execute {
                    checkLastExitReason(context)
                }
            }
        } catch (error: Exception) {
            // Reached only when scheduling itself throws. The event carries the value "error" with
            // the exception in its key-value store.
            repositoryInjector.serviceCenter.onEvent(Event.newBuilder()
                    .type(context.getString(R.string.app_lifecycle_sun_target))
                    .key(context.getString(R.string.app_lifecycle_sun_key_appRestarted))
                    .value("error")
                    .addToKvStore(error)
                    .setExplicitReport(true)
                    .build())
        }
    }

    // Reports the most recent process exit once per distinct timestamp
    private fun checkLastExitReason(context: Context) {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.getHistoricalProcessExitReasons(context.packageName, 0, 1)
                ?.takeIf { it.isNotEmpty() }
                ?.firstOrNull()
                ?.takeIf { it.timestamp != lastExitTimestamp }
                ?.let { exitInfo ->
                    lastExitTimestamp = exitInfo.timestamp
                    // The query uses pid 0 and maxNum 1, so at most the newest exit record comes
                    // back. A missing service, an empty list or a timestamp equal to
                    // lastExitTimestamp sends nothing. Otherwise the timestamp is stored first,
                    // and the reason code is named as the event value.
                    repositoryInjector.serviceCenter.onEvent(Event.newBuilder()
                            .type(context.getString(R.string.app_lifecycle_sun_target))
                            .key(context.getString(R.string.app_lifecycle_sun_key_appRestarted))
                            .value(exitReasonName(exitInfo.reason))
                            .setExplicitReport(true)
                            .build())
                }
    }

    /**
     * Maps ApplicationExitInfo reason codes to their constant names. An unlisted code becomes its
     * decimal string, so 15 becomes "15".
     */
    private fun exitReasonName(reason: Int): String = when (reason) {
        0 -> "REASON_UNKNOWN"
        1 -> "REASON_EXIT_SELF"
        2 -> "REASON_SIGNALED"
        3 -> "REASON_LOW_MEMORY"
        4 -> "REASON_CRASH"
        5 -> "REASON_CRASH_NATIVE"
        6 -> "REASON_ANR"
        7 -> "REASON_INITIALIZATION_FAILURE"
        8 -> "REASON_PERMISSION_CHANGE"
        9 -> "REASON_EXCESSIVE_RESOURCE_USAGE"
        10 -> "REASON_USER_REQUESTED"
        11 -> "REASON_USER_STOPPED"
        12 -> "REASON_DEPENDENCY_DIED"
        13 -> "REASON_OTHER"
        14 -> "REASON_FREEZER"
        else -> reason.toString()
    }

    /**
     * Refreshes session state and then hands over the referrer. Any throwable is swallowed: a
     * failure in resetLiveData, for example, skips initApp and leaves pendingReferrer unchanged.
     */
    private fun processReferrer(activity: Activity) {
        try {
            repositoryInjector.sessionManager.resetLiveData()
            if (repositoryInjector.isEnabledFlag) {
                repositoryInjector.sessionMonitor.uploadUseApp()
            }
            repositoryInjector.pushRepository.updateNotificationState()

            // The referrer is copied to a local and the field cleared before posting. The posted
            // block therefore uses this value even if the field is set again before it runs.
            val referrer = pendingReferrer
            pendingReferrer = null
            // Posting to the main looper delays initApp until the current lifecycle callback has
            // returned.
            Handler(activity.mainLooper).post {
                repositoryInjector.sessionManager.initApp(referrer)
            }
        } catch (e: Throwable) {
            // failures are ignored
        }
    }
}
