/*
 * Builds the key-value string sent as cast custom data from device details, the account,
 * entitlement and SSO token, and the stream type. Fields are joined as name=value pairs separated
 * by "&" in a fixed order. The build stops with a MessageException when a required entitlement or
 * token is missing.
 */
package app.download2

import android.content.Context
import android.text.TextUtils
import app.exception.MessageException
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.Logger

object CastCustomData {

    /**
     * Example: deviceId "d1", isTablet false, VOD, entitlementId "e", tokenSso "t", and other
     * nullables null give
     * "deviceId=d1&deviceName=…&deviceType=MOBILE&osName=Android&osVersion=…&resolution=…&description=Android&entitlementId=e&type=VOD&tokenType=castoken&tokenSSO=t".
     * The logger parameter is not read.
     */
    fun buildCustomData(logger: Logger?,
                        context: Context,
                        isTablet: Boolean,
                        deviceId: String,
                        deviceName: String,
                        deviceOsVersion: String,
                        entitlementId: String?,
                        tokenSso: String?,
                        streamType: MediaStream.StreamType?,
                        appId: String?,
                        accountId: String?,
                        prefetch: Boolean?): String {

        val customData = StringBuffer()
        customData.append("deviceId=").append(deviceId)
        customData.append("&deviceName=").append(deviceName)
        customData.append("&deviceType=").append(getDeviceTypeLabel(isTablet))
        customData.append("&osName=").append("Android")
        customData.append("&osVersion=").append(deviceOsVersion)
        customData.append("&resolution=").append(getResolutionLabel(context))
        customData.append("&description=").append("Android")

        if (entitlementId != null) {
            customData.append("&entitlementId=").append(entitlementId)
        } else {
            // A null entitlementId is only rejected for OTG and VOD; for other or null stream
            // types the field is simply left out.
            if (streamType == MediaStream.StreamType.OTG || streamType == MediaStream.StreamType.VOD) {
                throw MessageException("entitlementId is required for OTG/VOD contents")
            }
        }

        // OTG and a null stream type fall into the else branch, so no type field is added for
        // them.
        when (streamType) {
            MediaStream.StreamType.VOD -> customData.append("&type=VOD")
            MediaStream.StreamType.LIVE -> customData.append("&type=LIVEOTT")
            MediaStream.StreamType.LIVE_RESTART -> customData.append("&type=RESTART")
            MediaStream.StreamType.REPLAY -> customData.append("&type=REPLAY")
            MediaStream.StreamType.NPVR -> customData.append("&type=NPVR")
            else -> Unit
        }
        if (appId != null) {
            customData.append("&appId=").append(appId)
        }
        if (accountId != null) {
            customData.append("&accountId=").append(accountId)
        }
        customData.append("&tokenType=castoken")
        // TextUtils.isEmpty is true for both null and "", so either throws here, after the earlier
        // fields were built and discarded.
        if (TextUtils.isEmpty(tokenSso)) {
            throw MessageException("No tokenSSO available for CustomData")
        }
        customData.append("&tokenSSO=").append(tokenSso)
        // The Boolean is written as "true" or "false"; null omits the field.
        if (prefetch != null) {
            customData.append("&prefetch=").append(prefetch.toString())
        }
        return customData.toString()
    }

    fun getResolutionLabel(context: Context): String {
        val dm = context.resources.displayMetrics
        // Height comes first: a 1080 wide by 2340 high display gives "2340x1080", and the order
        // flips with orientation.
        return dm.heightPixels.toString() + "x" + dm.widthPixels
    }

    fun getDeviceTypeLabel(isDeviceTablet: Boolean): String {
        return if (isDeviceTablet) {
            "TABLETTE"
        } else {
            "MOBILE"
        }
    }
}
