/*
 * Tells a listener whether any network with internet capability exists. The constructor registers
 * a callback for such networks. Each gain or loss of a network checks all networks again and sends
 * the result to the listener, and isConnected does the same check when asked. Call shutdown when
 * the monitor is no longer needed, since it unregisters the callback.
 */
package net.ixrino

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

internal class NetworkAvailabilityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val listener: ConnectivityMonitor.ConnectivityListener
) : ConnectivityMonitor {
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = updateConnectivity(network, true)

        override fun onLost(network: Network) = updateConnectivity(network, false)
    }

    init {
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback
        )
    }

    private fun hasInternetCapability(network: Network): Boolean =
        connectivityManager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

    private fun updateConnectivity(network: Network, default: Boolean) {
        // The changed network counts by the callback's value, not by its queried capabilities. For
        // example, losing Wi-Fi while mobile data remains still reports true.
        val hasInternetCapability = connectivityManager.allNetworks
            .any { if (it == network) default else hasInternetCapability(it) }

        listener.onConnectivityChanged(hasInternetCapability)
    }

    override fun isConnected(): Boolean =
        connectivityManager.allNetworks.any { hasInternetCapability(it) }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
