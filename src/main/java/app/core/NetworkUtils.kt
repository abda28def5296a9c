package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.StringRes
import app.base.ResourceIds
import connectivity.ConnectivityStatus

/**
 * Utility object for network-related operations and messages.
 */
object NetworkUtils {
    /**
     * LOG is never read in this object.
     */
    private val LOG = org.slf4j.LoggerFactory.getLogger(NetworkUtils::class.java)

    /**
     * Gets the appropriate network-aware error message.
     * If network is not available, returns the network_error_message.
     * Otherwise, returns the specific default message provided by the caller.
     *
     * @param context The context to get string resources.
     * @param defaultMessageRes The string resource to use if network is available.
     * @return Appropriate error message string.
     */
    fun getNetworkMessage(context: Context, @StringRes defaultMessageRes: Int = ResourceIds.generic_error_message): String {
        val messageRes = selectMessageRes(context, defaultMessageRes)
        return context.getString(messageRes)
    }

    fun selectMessageRes(context: Context, @StringRes defaultMessageRes: Int): Int {
        // Without a connection, the network message takes precedence
        val messageRes = if (!hasNetwork(context)) {
            ResourceIds.network_error_message
        } else {
            defaultMessageRes
        }
        return messageRes
    }

    /**
     * Checks whether the active network uses a cellular, Wi-Fi, Ethernet or VPN transport.
     */
    fun hasNetwork(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // getNetworkCapabilities returns null when there is no active network, which counts as
        // disconnected.
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // Only these four transports count; a network on any other transport reports false. Only
        // the transport is checked, not validated internet access.
        val connected = capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI
            ) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_VPN
            ))
        return connected
    }

    // Delegates to ConnectivityStatus
    fun isNetworkAvailable(context: Context): Boolean = ConnectivityStatus.isConnected(context)
}
