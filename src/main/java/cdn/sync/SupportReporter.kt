/*
 * Builds a support email for FaqHelper by gathering device, network and identity details into
 * key-value maps and merging them with any extras from the caller's report. The merged map is
 * sorted by key and rendered as one formatted entry per key. sendReport also fires a user-action
 * analytics event through the CoreSfrCallback listener before handing the subject and body to
 * EmailUtils. The string templates, event key and recipient come from ErrorMessage resources read
 * through the ClientConfig context.
 */
package cdn.sync

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.PermissionChecker
import app.client.ClientConfig
import app.crypto2.DeviceInfo2
import app.crypto2.NetworkUtils
import app.util3.EmailUtils
import app.util4.getPackageInfoCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.Event
import core.sfr.CoreSfrCallback
import coresfr.ErrorMessage
import api.FaqHelper
import java.util.HashMap
import java.util.Locale

class SupportReporter(
    private val dalreraApplicationSettings: ClientConfig,
    private val coreSfrCallback: CoreSfrCallback) : FaqHelper {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(SupportReporter::class.java)
    }

    /**
     * A null map appends nothing; otherwise each key and its value are formatted with Locale.US
     * using the reportEntryFormat resource, in the map's iteration order.
     */
    private fun appendEntries(builder: StringBuilder, map: Map<String, String?>?) {
        val context = dalreraApplicationSettings.context
        if (map == null) {
            return
        }
        for (key in map.keys) {
            val format = context.getString(ErrorMessage.reportEntryFormat)
            val entry = String.format(Locale.US, format, key, map[key])
            builder.append(entry)
        }
    }

    private fun collectSystemInfo(): MutableMap<String, String> {
        val context = this.dalreraApplicationSettings.context
        val map: MutableMap<String, String> = HashMap()
        try {
            map["common.build.manufacturer"] = Build.MANUFACTURER
        } catch (e: Exception) {/*nothing*/
        }
        map["common.build.model"] = Build.MODEL
        map["common.build.version.release"] = Build.VERSION.RELEASE
        map["common.build.product"] = Build.PRODUCT
        val networkUtils: NetworkUtils = NetworkUtils
        map["common.network.wifi.enabled"] = networkUtils.isWifiEnabled(context).toString()

        // The connected-state keys are added only when ACCESS_NETWORK_STATE is granted, so without
        // that permission the report simply lacks them.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PermissionChecker.PERMISSION_GRANTED) {
            map["common.network.wifi.connected"] = networkUtils.isWifiConnected(context).toString()
            map["common.network.ethernet.connected"] = networkUtils.isEthernetConnected(context).toString()
        }
        map["common.network.airplane_mode"] = networkUtils.isAirplaneModeOn(context).toString()
        map["common.network.roaming"] = networkUtils.isRoaming(context).toString()
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PermissionChecker.PERMISSION_GRANTED) {
            val mngr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = mngr?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // Uses the mobile network's extra info as the APN, or an empty string when the
            // manager, the network info or the extra info is missing.
            map["common.network.apn"] = info?.extraInfo ?: ""
        }
        return map
    }

    private fun collectDeviceIdentity(): MutableMap<String, String> {
        val context = dalreraApplicationSettings.context
        val map: MutableMap<String, String> = HashMap()
        val idDevice = DeviceInfo2.getDeviceId(context)
        // A null device id is replaced by a fixed placeholder, so this key is always present.
        map["sun.device.id"] = idDevice ?: "generic_error_device_id"
        val deviceInfo: DeviceInfo2 = DeviceInfo2
        map["sun.device.name"] = deviceInfo.getModel()
        map["sun.device.version"] = deviceInfo.getDisplay()
        map["sun.sim.code"] = NetworkUtils.getSimOperatorCode(context)
        return map
    }

    override fun sendReport(report: FaqHelper.Report?, subject: String?) {
        val context = dalreraApplicationSettings.context
        // These defaults remain when the package lookup throws NameNotFoundException.
        var labelId = 0
        var version = "unknown"
        try {
            val info = context.packageManager.getPackageInfoCompat(context.packageName, 0)
            version = info.versionName ?: version
            labelId = info.applicationInfo?.labelRes ?: labelId
        } catch (e: PackageManager.NameNotFoundException) {/* No-op */
        }
        // A caller-supplied subject is used as is; otherwise the subject is built from the
        // application label and the version name.
        val subjectToUse = subject ?: context.getString(ErrorMessage.reportSubjectFormat, context.getString(labelId), version)
        val messageToUse = StringBuilder()

        // Merge order matters: on a duplicate key, device identity overrides system info, and the
        // report's extras override both.
        val mapOfInfoAll: MutableMap<String, String?> = HashMap()
        mapOfInfoAll.putAll(collectSystemInfo())
        mapOfInfoAll.putAll(collectDeviceIdentity())

        val report2 = report?.additionalInfo()
        if (report2 != null) {
            mapOfInfoAll.putAll(report2)
        }
        // Sorting makes the body list entries by key, so all common.* entries come before sun.*
        // ones whatever the HashMap order was.
        appendEntries(messageToUse, mapOfInfoAll.toSortedMap())

        // Analytics
        coreSfrCallback.reportListener.onEvent(Event.newBuilder()
            .typeUserAction()
            .key(context.getString(ErrorMessage.reportEventKey))
            .build())

        // The header resource and the rendered entries are combined by reportBodyFormat, and the
        // email is then sent with the chooser title and recipient resources.
        val formattedMessage = context.getString(ErrorMessage.reportBodyFormat, context.getString(ErrorMessage.reportBodyHeader), messageToUse.toString())
        EmailUtils.sendEmail(context, subjectToUse, formattedMessage, ErrorMessage.reportChooserTitle, ErrorMessage.reportRecipient)
    }
}
