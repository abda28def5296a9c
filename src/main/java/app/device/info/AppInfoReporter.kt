/*
 * Reports app install and build details as events through CoreSettingsProvider.
 * reportApplicationInfo compares the version stored in the services.core store with the installed
 * versionName. On any difference or missing value, it saves the new version, sends an install
 * event with the installer, the initiating package name and signature hash, and the package
 * source, then tells listeners whether the major or minor version changed. Separately, a stored
 * timestamp limits a second report to once every 15 days; that report covers supported ABIs, ABI
 * bitness and the SHA-256 of the app's own signing certificate. Listeners are held through
 * SoftReferences in a list guarded by its own lock.
 */
package app.device.info

import android.content.Context
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import app.client.ServiceLocator
import listener.ApplicationListener
import app.api.StatsReporter
import app.servicescore.CoreSettingsProvider
import app.servicescore.StringResources
import app.util4.getInstallerPackageNameCompat as getInstallerName
import app.util4.getPackageInfoCompat
import com.dalrera.android.services.common.api.data.Event
import java.lang.ref.SoftReference
import java.security.MessageDigest

class AppInfoReporter(
    private val context: Context
) : StatsReporter {

    companion object {

        private val log = org.slf4j.LoggerFactory.getLogger(AppInfoReporter::class.java)

        /**
         * Hashes the certificate's encoded bytes and returns 64 uppercase hex characters; any
         * exception leaves the result null, which reportSignature turns into no_sha_256.
         */
        private fun computeSha256(signature: Signature): String? {

            var result: String? = null

            try {
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(signature.toByteArray())
                result = digest.digest().toHexString().uppercase()
            } catch (e: Exception) {
            }

            return result
        }

        private fun ByteArray.toHexString(): String {
            val sb = StringBuilder()
            this.forEach {
                // %02x prints each byte as two lowercase digits, negative bytes included; for
                // example the bytes 0x0A and -1 give 0aff before uppercasing.
                sb.append(String.format("%02x", it))
            }
            return sb.toString()
        }
    }

    /**
     * Soft references let listeners be reclaimed under memory pressure; a cleared entry returns
     * null from get() and is skipped when notifying.
     */
    private val listeners = ArrayList<SoftReference<ApplicationListener>>()

    override fun reportApplicationInfo() {
        // Send application version
        val oldVersion = context.let {
            // Null on the first run, because nothing has been stored under this key yet.
            ServiceLocator.getService(it).getString(
                store = "services.core",
                key = "application.version",
                default = null
            )
        }
        val newVersion = context.let {
            try {
                // Null when the package lookup throws NameNotFoundException or when versionName is
                // unset.
                it.packageManager.getPackageInfoCompat(it.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // nothing to do
                null
            }
        }
        // Any missing value counts as a change; otherwise the versions are compared ignoring case,
        // so 2.1.0 against 2.1.0 skips this whole block.
        if (newVersion == null || oldVersion == null || oldVersion.equals(newVersion, ignoreCase = true).not()) {
            // Examples: 2.1.0 to 2.1.5 gives false, 2.1.0 to 2.2.0 gives true, and a missing old
            // or new version gives true.
            val updated =
                newVersion == null || oldVersion == null || isMajorMinorChanged(oldVersion, newVersion)

            context.let {
                // Saved before the event and listener calls, so a non-null version already
                // recorded is not reported again on the next call.
                ServiceLocator.getService(it).putString(
                    store = "services.core",
                    key = "application.version",
                    value = newVersion
                )
            }
            // These four values are gathered together and sent as the install event's value and
            // key-value entries.
            val installerPackageName = getInstallerPackageNameCompat(context)
            val initiatingPackageNameApi30 = getInitiatingPackageNameApi30(context)
            val initiatingPackageShaApi30 = getInitiatingPackageShaApi30(context)
            val packageSourceApi33 = getPackageSourceLabel(context)

            CoreSettingsProvider.getSettings()
                .onEvent(
                    Event.newBuilder()
                        .type(context.getString(StringResources.eventType))
                        .key(context.getString(StringResources.keyApplicationInstall))
                        .value(installerPackageName)
                        .addToKvStore("v", newVersion)
                        .addToKvStore("initiating_package_name", initiatingPackageNameApi30)
                        .addToKvStore("initiating_package_sha", initiatingPackageShaApi30)
                        .addToKvStore("package_source", packageSourceApi33)
                        .build()
                )
            // Notify updated listeners
            synchronized(listeners) { listeners.toList() }.forEach {
                // The list is copied under the lock and listeners run outside it, so a listener
                // that calls addListener neither deadlocks nor modifies the list during iteration.
                it.get()?.onApplicationUpdated(updated)
            }
        }

        // Send package signature info and supported ABIs every 15 days
        if (System.currentTimeMillis() - context.let {
                // The default of 0 makes the first call always exceed the window; 15 days is 15 *
                // 24 * 60 * 60 * 1000 = 1,296,000,000 ms.
                ServiceLocator.getService(it).getLong(
                    store = "services.core",
                    key = "application.tags_send",
                    default = 0L
                )
            } > 15L * 24 * 60 * 60 * 1000) {
            // Build info is sent before the signature. The timestamp below is written only after
            // both return, so an exception from reportBuildInfo leaves the report due on the next
            // call.
            reportBuildInfo()
            reportInstallerSignature()
            // Prevent further tags allowance
            context.let {
                ServiceLocator.getService(it).putLong(
                    store = "services.core",
                    key = "application.tags_send",
                    value = System.currentTimeMillis()
                )
            }
        }
    }

    override fun addListener(listener: ApplicationListener) {
        synchronized(listeners) {
            // Duplicates are found by equals on the referenced listener; a cleared reference never
            // matches, so the same object can be added again after it is reclaimed.
            if (listeners.any { it.get() == listener }.not()) {
                listeners.add(SoftReference(listener))
            }
        }
    }

    /**
     * Check if there is a change in major or minor version of the app
     */
    private fun isMajorMinorChanged(oldVersion: String, newVersion: String): Boolean {
        // Splits on literal dots and compares the first two parts as integers. Any parse failure
        // or missing part counts as changed. For example, 1.4.2 to 1.4.10 gives false, 1.4 to 1.5
        // gives true, and 1.4-beta gives true because 4-beta does not parse.
        return try {
            val oldSep = oldVersion.split(Regex("\\.")).toTypedArray()
            val newSep = newVersion.split(Regex("\\.")).toTypedArray()

            val oldMajor = Integer.parseInt(oldSep[0])
            val oldMinor = Integer.parseInt(oldSep[1])
            val newMajor = Integer.parseInt(newSep[0])
            val newMinor = Integer.parseInt(newSep[1])

            oldMajor != newMajor || oldMinor != newMinor
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Get the signers from the given signing info
     */
    private fun getSigners(info: SigningInfo): Array<Signature> {
        // With several signers it returns apkContentsSigners; with one signer it returns
        // signingCertificateHistory, or a fresh empty array when that history is empty. Callers
        // use only the first element.
        return if (info.hasMultipleSigners()) {
            info.apkContentsSigners
        } else {
            val history = info.signingCertificateHistory
            if (history.isEmpty()) {
                arrayOf()
            } else {
                info.signingCertificateHistory
            }
        }
    }

    /**
     * Report the signature of the app's own package
     */
    private fun reportInstallerSignature() {
        try {
            // API 28 and above read signing info; older versions use the signatures field. Any
            // exception in either path is sent as an error event under the signature key instead
            // of a hash.
            val signatures = if (Build.VERSION.SDK_INT >= 28) { // android 9
                val packageInfo = context.packageManager.getPackageInfoCompat(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                packageInfo?.signingInfo?.let { getSigners(it) }
            } else {
                context.packageManager.getPackageInfoCompat(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )?.signatures
            }
            reportSignature(signatures)
        } catch (e: Exception) {
            CoreSettingsProvider.getSettings()
                .onEvent(
                    Event.newBuilder()
                        .typeError()
                        .key(context.getString(StringResources.keySignature))
                        .addToKvStore(e)
                        .build()
                )
        }
    }

    /**
     * Report the signature
     */
    private fun reportSignature(signatures: Array<Signature>?) {
        val signature = signatures?.firstOrNull()
        // A null array and an empty array both report no_signature; only the first signer is
        // hashed.
        val value = if (signatures == null || signature == null) {
            "no_signature"
        } else {
            computeSha256(signature) ?: "no_sha_256"
        }
        CoreSettingsProvider.getSettings()
            .onEvent(
                Event.newBuilder()
                    .type(context.getString(StringResources.eventType))
                    .key(context.getString(StringResources.keySignature))
                    .value(value)
                    .build()
            )
    }

    /**
     * Report build information
     */
    private fun reportBuildInfo() {
        // Joins the ABIs with commas, giving for example arm64-v8a,armeabi-v7a,armeabi; the !!
        // asserts that each platform-typed entry is non-null.
        val abis = Build.SUPPORTED_ABIS.joinToString(separator = ",", transform = { it!! })
        CoreSettingsProvider.getSettings()
            .onEvent(
                Event.newBuilder()
                    .type(context.getString(StringResources.eventType))
                    .key(context.getString(StringResources.keySupportedAbis))
                    .value(abis)
                    .build()
            )
        // Reports how many 32-bit and 64-bit ABIs the device lists, for example 32bit:2, 64bit:1.
        CoreSettingsProvider.getSettings()
            .onEvent(
                Event.newBuilder()
                    .type(context.getString(StringResources.eventType))
                    .key(context.getString(StringResources.keyAbiBitness))
                    .value("32bit:${Build.SUPPORTED_32_BIT_ABIS.size}, 64bit:${Build.SUPPORTED_64_BIT_ABIS.size}")
                    .build()
            )
    }

    /**
     * Returns not_available when no installer is recorded, and exception_ plus the exception's
     * simple class name when the lookup throws, such as exception_IllegalArgumentException.
     */
    private fun getInstallerPackageNameCompat(context: Context): String? {
        val applicationContext = context.applicationContext
        return try {
            applicationContext.packageManager.getInstallerName(applicationContext.packageName)
                ?: "not_available"
        } catch (e: Exception) {
            "exception_${e::class.java.simpleName}"
        }
    }

    /**
     * Null below API 30 or when no initiating package is recorded; a thrown lookup becomes
     * exception_ plus the exception's simple class name.
     */
    private fun getInitiatingPackageNameApi30(context: Context): String? {
        val applicationContext = context.applicationContext
        return try {
            if (Build.VERSION.SDK_INT >= 30) {
                val info = applicationContext.packageManager
                    .getInstallSourceInfo(applicationContext.packageName)
                info.initiatingPackageName
            } else {
                null
            }
        } catch (e: Exception) {
            "exception_${e::class.java.simpleName}"
        }
    }

    private fun getInitiatingPackageShaApi30(context: Context): String? {
        // Null below API 30 or when no initiating signing info exists; otherwise it is the SHA-256
        // of the initiating package's first signer, computed by computeSha256.
        return if (Build.VERSION.SDK_INT >= 30) { // 11
            val initiatingInfo = context.applicationContext.packageManager
                .getInstallSourceInfo(context.packageName)
                .initiatingPackageSigningInfo

            initiatingInfo?.let {
                getSigners(it).firstOrNull()?.let { sig ->
                    computeSha256(sig)
                }
            }
        } else {
            null
        }
    }

    /**
     * Maps the platform's package source constant to a short label. It returns no_package_source
     * below API 33, unknown_type for an unlisted constant, and exception_ plus the exception's
     * class name on failure.
     */
    private fun getPackageSourceLabel(context: Context): String? {
        val applicationContext = context.applicationContext
        return try {
            if (Build.VERSION.SDK_INT >= 33) {
                val source = applicationContext.packageManager
                    .getInstallSourceInfo(applicationContext.packageName)
                    .packageSource

                when (source) {
                    PackageInstaller.PACKAGE_SOURCE_STORE -> "store"
                    PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE -> "downloaded_file"
                    PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE -> "local_file"
                    PackageInstaller.PACKAGE_SOURCE_OTHER -> "other"
                    PackageInstaller.PACKAGE_SOURCE_UNSPECIFIED -> "unspecified"
                    else -> "unknown_type"
                }
            } else {
                "no_package_source"
            }
        } catch (e: Exception) {
            "exception_${e::class.java.simpleName}"
        }
    }
}
