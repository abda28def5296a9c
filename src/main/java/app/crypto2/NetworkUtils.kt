package app.crypto2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Helpers to read network and telephony state
 */
object NetworkUtils {

    private val logger = org.slf4j.LoggerFactory.getLogger(NetworkUtils::class.java)

    /**
     * Return SIM Operator code.
     * If no SIM operator is available, return "00000"
     *
     * @param context to access system telephone service
     */
    fun getSimOperatorCode(context: Context): String {
        // A null service and a SIM in any other state both give "00000".
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simState = telephonyManager?.simState
        // SIM operator is only read while the SIM state is unknown or loaded
        return if (telephonyManager != null && (simState == TelephonyManager.SIM_STATE_UNKNOWN || simState == TelephonyManager.SIM_STATE_LOADED)) {
            // A null or blank operator also falls back to "00000", so callers never receive an
            // empty string.
            telephonyManager.getSimOperator()?.takeIf { it.isNotBlank() } ?: "00000"
        } else "00000"
    }


    /**
     * Only the active network is checked. No active network, no capabilities or no service gives
     * false. The inner return leaves the function directly.
     */
    fun hasNetworkTransport(context: Context, transport: Int): Boolean {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            ?.run {
                getNetworkCapabilities(activeNetwork)?.run {
                    return hasTransport(transport)
                }
            }
        return false
    }

    /**
     * Return true if ethernet connection is available
     */
    fun isEthernetConnected(context: Context): Boolean {
        return hasNetworkTransport(context, NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Return true if wifi connection is available
     */
    fun isWifiConnected(context: Context): Boolean {
        return hasNetworkTransport(context, NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * Return true if airplane mode is enabled
     */
    fun isAirplaneModeOn(context: Context): Boolean {
        // A missing setting reads as 0, and only the exact value 1 counts as on.
        return Settings.System.getInt(
            context.applicationContext.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON, 0
        ) == 1
    }

    /**
     * Return true if device is roaming
     */
    fun isRoaming(context: Context): Boolean {
        // A missing telephony service reads as not roaming.
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.run {
            return isNetworkRoaming
        } ?: false
    }


    /**
     * Return true if WiFi is enabled
     */
    fun isWifiEnabled(context: Context): Boolean {
        // The safe cast also turns an unexpected service type into false, not a crash.
        return (context.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.run {
            return isWifiEnabled
        } ?: false
    }

}
