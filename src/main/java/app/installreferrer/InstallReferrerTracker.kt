/*
 * Works out once how the app was installed, then reports and stores the result. Creating the
 * tracker starts resolveInstallSourceAsync on an IO coroutine, and getInstallReferrer runs the
 * same resolution before it reads back what was stored. A mutex and a stored version value make
 * later calls return early. Resolution collects the installer and initiating package names and
 * asks the Play install referrer service for details, with a 5 second timeout. sendInstallEvent
 * then emits one event through the callback's report listener and writes the installer, url and
 * version to the service store, while failures along the way become error events through logError.
 */
package app.installreferrer

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.client.ServiceLocator
import app.referrer.R
import app.referrer.InstallReferrerCallback
import app.util4.getInstallerPackageNameCompat
import app.util4.getPackageInfoCompat
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.InstallReferrer
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.slf4j.LoggerFactory
import kotlin.coroutines.resume

/**
 * Tracks the install referrer of the app.
 */
class InstallReferrerTracker(private val context: Context, private val callback: InstallReferrerCallback) {

    companion object {
        private val logger = LoggerFactory.getLogger(InstallReferrerTracker::class.java)

        /**
         * Returns the app's version name, or the marker "name_not_found" when the package lookup
         * fails; sendInstallEvent later stores this value as "version".
         */
        private fun getAppVersionName(context: Context): String? {
            return try {
                context.packageManager.getPackageInfoCompat(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "name_not_found"
            }
        }

        /**
         * Only API 30 (R) and above expose the initiating package through getInstallSourceInfo, so
         * older releases give null. Any thrown exception becomes "exception_" plus its simple
         * class name, for example "exception_NameNotFoundException".
         */
        private fun getInitiatingPackage(context: Context): String? {
            val appContext = context.applicationContext
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    (appContext.packageManager
                        .getInstallSourceInfo(appContext.packageName))
                        .initiatingPackageName
                } else {
                    null
                }
            } catch (e: Exception) {
                "exception_" + e.javaClass.simpleName
            }
        }

        /**
         * A missing installer becomes "not_available" and an exception becomes "exception_" plus
         * its class name, so every path returns a non-null string.
         */
        private fun getInstallerPackage(context: Context): String? {
            val appContext = context.applicationContext
            return try {
                (appContext.packageManager.getInstallerPackageNameCompat(appContext.packageName)
                    ?: "not_available")
            } catch (e: Exception) {
                "exception_" + e.javaClass.simpleName
            }
        }

        /**
         * Counts the app as freshly installed when its first install time equals its last update
         * time, meaning it was never updated; a failed lookup counts as not a first install.
         */
        fun isFirstInstall(context: Context): Boolean {
            return try {
                val packageInfo = context.packageManager.getPackageInfoCompat(context.packageName)
                packageInfo.firstInstallTime == packageInfo.lastUpdateTime
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * Set by connectReferrer for one connection attempt and cleared once that attempt ends, so
     * fillPlayDetails reads only from the current attempt's client.
     */
    private var referrerClient: InstallReferrerClient? = null

    /**
     * Serializes resolveInstallSourceAsync, so the init launch and a concurrent getInstallReferrer
     * call cannot both report and store the install.
     */
    private val mutex = Mutex()

    init {
        // Resolution begins as soon as the tracker is constructed, on a standalone IO coroutine
        // that nothing here cancels.
        CoroutineScope(Dispatchers.IO).launch {
            resolveInstallSourceAsync()
        }
    }

    /**
     * Returns the value following [key] in a parameter string.
     */
    private fun parseParam(string: String?, key: String): String? {
        if (string == null) return null

        // The first matching pair wins. For "utm_source=x&gclid=abc" and key "gclid", the second
        // pair splits into ["gclid","abc"] and "abc" is returned. A bare "gclid" with no '=' gives
        // null, "gclid=" gives an empty string, and "gclid=a=b" gives only "a".
        for (pair in string.split('&')) {
            val kv = pair.split('=')
            if (kv.firstOrNull() == key) {
                return kv.drop(1).firstOrNull()
            }
        }
        return null
    }

    /**
     * Connects to the Play install referrer service within a 5 second timeout and fills the
     * play details into [appTrackMap]. Returns the referrer url, if any.
     */
    private suspend fun fillPlayDetailsWithTimeout(appTrackMap: HashMap<String, String?>): String? {
        // The attempt runs on IO. After an OK, a failed response or a timeout, the client is ended
        // and set to null, and connectReferrer builds a new one on the next call.
        return withContext(Dispatchers.IO) {
            var referrerUrl: String? = null

            try {
                val start = System.currentTimeMillis()

                // The 5000 ms limit also ends the wait if the service never calls back, because
                // connectReferrer resumes only from the setup-finished callback.
                withTimeout(5000) {

                    connectReferrer(start)
                }.let {
                    // Details are read only after an OK setup response. Any other code was already
                    // logged in connectReferrer and leaves referrerUrl null.
                    if (it == InstallReferrerClient.InstallReferrerResponse.OK) {
                        referrerUrl = fillPlayDetails(appTrackMap)
                    }
                }
            } catch (timeout: TimeoutCancellationException) {
                logError("play_timeout_cancellation_exception")
            }
            referrerClient?.endConnection()
            referrerClient = null
            referrerUrl
        }
    }

    /**
     * Suspends until the referrer service reports that setup has finished, then resumes with
     * whatever response code it gave.
     */
    private suspend fun connectReferrer(start: Long): Int =
        suspendCancellableCoroutine { continuation ->

            referrerClient = InstallReferrerClient.newBuilder(context).build()

            referrerClient?.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {

                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> logError(
                                "play_FEATURE_NOT_SUPPORTED"
                            )

                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> logError(
                                "play_SERVICE_UNAVAILABLE"
                            )

                            else -> {
                                logError("play_$responseCode")
                            }
                        }
                    }

                    continuation.resume(responseCode)
                }

                // A disconnect leaves the continuation untouched, so if setup never finished, the
                // caller's timeout ends the wait.
                override fun onInstallReferrerServiceDisconnected() {
                }

            })
        }


    /**
     * Reads the referrer details synchronously from the connected client. The three values pass
     * through string templates, so a null details object stores the text "null" under each key. An
     * exception is reported as "play_error" with the throwable and yields null.
     */
    private fun fillPlayDetails(appTrackMap: HashMap<String, String?>): String? {
        referrerClient?.let {
            try {
                val details = it.installReferrer

                appTrackMap.put("play_install_v", "${details?.installVersion}")
                appTrackMap.put("play_click_ts", "${details?.referrerClickTimestampSeconds}")
                appTrackMap.put("play_install_begin_ts", "${details?.installBeginTimestampSeconds}")

                return details?.installReferrer

            } catch (e: Exception) {
                logError("play_error", e)
            }
        }
        return null
    }

    private fun logError(key: String, e: Throwable? = null) {
        // Each error event carries the given key as its value, plus the installer package, which
        // is looked up again on every call. A throwable, when one is given, is also passed to
        // addToKvStore.
        callback.reportListener?.onEvent(
            Event.newBuilder()
                .typeError()
                .key(context.getString(R.string.referrer_event_name))
                .value(key)
                .addToKvStore("installer", getInstallerPackage(context))
                .apply {
                    e?.let {
                        addToKvStore(it)
                    }
                }.build()
        )
    }

    private suspend fun sendInstallEvent(
        installVersion: String?,
        installer: String?,
        targetUrl: String?,
        appTrackMap: HashMap<String, String?>,
    ) {

        withContext(Dispatchers.IO) {
            // url is the working copy that gets stripped for the event, while targetUrl stays
            // unchanged for storage further down.
            var url = targetUrl

            // Extract Google click ID
            val googleClickID: String? =
                parseParam(url, "gclid")?.takeIf {
                    // An empty click ID is ignored. replace removes every occurrence of the value
                    // text from the url, so "utm_source=x&gclid=abc" becomes
                    // "utm_source=x&gclid=", and "abc" moves into appTrackMap under "gclid".
                    it.isNotEmpty()
                }?.let { clickID ->
                    url = url?.replace(clickID, "")
                    clickID
                }

            googleClickID?.let {
                appTrackMap["gclid"] = it
            }

            // Strip one more parameter from organic urls
            if (url?.contains("utm_medium=organic") == true) {
                url?.let { u ->
                    val autoUtm = parseParam(u, "")?.takeIf {
                        it.isNotEmpty()
                    }?.let { val utm = it
                        url = url?.replace(utm, "")
                        utm
                    }
                    autoUtm?.let {
                        appTrackMap[""] = it
                    }
                }

            }

            // Emits one event whose type is the referrer event name, whose key is the installer
            // and whose value is the stripped url when there is one. Null entries are filtered out
            // before the map is cast to a String-to-String map for the event's key-value store.
            callback.reportListener?.onEvent(
                Event.newBuilder()
                    .type(context.getString(R.string.referrer_event_name))
                    .key(installer)
                    .also {
                        url?.let { u ->
                            it.value(u)
                        }
                        if (appTrackMap.isNotEmpty()) {
                            it.kvStore(appTrackMap.filterValues { value -> value != null } as Map<String, String>)
                        }
                    }.build()
            )

            // Persist the resolved install source
            ServiceLocator.getService(context).let {

                // The installer is written first and the version last. The version is the value
                // resolveInstallSourceAsync checks to skip its work, so it is set only after the
                // rest of the record.
                it.put("install_referrer", "installer", installer)

                // Stores the unstripped targetUrl, so a gclid stays in the stored url. A null or
                // empty url removes any url stored earlier.
                if (!targetUrl.isNullOrEmpty()) {
                    it.put("install_referrer", "url", targetUrl)
                } else {
                    it.remove("install_referrer", "url")
                }

                it.put("install_referrer", "version", installVersion)

            }
        }
    }


    /**
     * Checks the stored version twice. The first check, without the lock, is a cheap early exit.
     * The second, under the mutex, stops a caller that waited while another run finished from
     * repeating that run.
     */
    private suspend fun resolveInstallSourceAsync() {
        val installVersion = getAppVersionName(context)
        val version =
            ServiceLocator.getService(context).get("install_referrer", "version", null)

        // already resolved
        if (version?.isNotEmpty() == true) return

        mutex.withLock {

            val version =
                ServiceLocator.getService(context).get("install_referrer", "version", null)
            // done
            if (version != null) return

            val appTrackMap = HashMap<String, String?>()
            // The installer entry is always put in the map, so the event's key-value store is
            // never empty.
            val installer = getInstallerPackage(context)
            appTrackMap["installer"] = installer

            getInitiatingPackage(context).also {
                if (!it.isNullOrEmpty()) {
                    appTrackMap["initiating_package_name"] = it
                }
            }

            // All three branches query Play; they differ in where the referrer url goes and which
            // installer is reported.
            if (isFirstInstall(context)) {
                // When the Play Store installed an app that was never updated, the referrer url
                // becomes both the event value and the stored url.
                if (installer == "com.android.vending") {
                    val url = fillPlayDetailsWithTimeout(appTrackMap)
                    sendInstallEvent(
                        installVersion,
                        installer,
                        url,
                        appTrackMap
                    )
                } else {
                    // With any other installer, the Play referrer is recorded only in the map as
                    // play_install_referrer, which holds the text "null" if nothing was read, and
                    // no url is stored.
                    val url = fillPlayDetailsWithTimeout(appTrackMap)
                    appTrackMap["play_install_referrer"] = "${url}"
                    sendInstallEvent(
                        installVersion,
                        installer,
                        null,
                        appTrackMap
                    )
                }
            } else {
                // not the first install: the original installer is reported as unknown
                val url = fillPlayDetailsWithTimeout(appTrackMap)
                appTrackMap["play_install_referrer"] = "${url}"
                // The event and the store get a fixed marker string instead of the installer,
                // while the real installer is still in the map from above.
                sendInstallEvent(
                    installVersion,
                    "too_late_to_find_installer",
                    null,
                    appTrackMap
                )
            }
        }
    }

    /**
     * Waits for resolution, which may mean waiting on the mutex until the init run finishes, then
     * reads back what was stored. If no installer was stored, it falls back to "not_initialised".
     */
    suspend fun getInstallReferrer(): InstallReferrer {
        return withContext(Dispatchers.IO) {
            resolveInstallSourceAsync()
            val store = ServiceLocator.getService(context)
            val installer = store.get("install_referrer", "installer", null)
                ?: "not_initialised"

            val url = store.getString("install_referrer", "url", null)
            InstallReferrer(installer, url)
        }
    }

}
