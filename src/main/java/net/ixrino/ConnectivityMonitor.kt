package net.ixrino

/**
 * Follows whether the device has a network with internet access.
 */
interface ConnectivityMonitor {
    fun isConnected(): Boolean
    fun shutdown()

    fun interface ConnectivityListener {
        fun onConnectivityChanged(isConnected: Boolean)
    }
}
